/*
 * Enumerates three championships and turns a code string into a constant, with Serie A as the
 * fallback. It also adjusts request values per championship. Each constant overrides toString to
 * give a display label instead of its enum name.
 */
package it.milato.repubblica.it.android.models.sport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum Championship {
    A {
        @Override
        public String toString() {
            return "Serie A";
        }
    },
    B {
        @Override
        public String toString() {
            return "Serie B";
        }
    },
    C {
        @Override
        public String toString() {
            return "Champions League";
        }
    };

    /**
     * Code-to-constant lookup built once in the static initializer and wrapped as unmodifiable, so
     * it is read-only after class loading.
     */
    private static Map<String, Championship> mMap;

    static {
        Map<String, Championship> map = new HashMap<>();
        map.put("A", A);
        map.put("B", B);
        map.put("C", C);
        mMap = Collections.unmodifiableMap(map);
    }

    @NotNull
    public static Championship fromString(@Nullable  String championship) {
        Championship result = A;
        if (championship != null) {
            result = mMap.get(championship);
            if (result == null) {
                result = A;
            }
        }
        return result;
    }

    @NotNull
    public static Map<String, String> additionalParameters(Championship championship) {
        Map<String, String> parameters = new HashMap<>();
        switch (championship) {
            case A:
                break;
            case B:
                break;
            case C:
                break;
        }
        return parameters;
    }

    @NotNull
    public static String giornata(Championship championship, @NotNull String giornata) {
        Integer intGiornata = 1;
        try {
            intGiornata = Integer.valueOf(giornata);
        } catch (NumberFormatException e) {
        }

        switch (championship) {
            case A:
                break;
            case B:
                break;
            case C:
                intGiornata = Math.min(intGiornata, 6);
                break;
        }
        return String.valueOf(intGiornata);
    }
}
