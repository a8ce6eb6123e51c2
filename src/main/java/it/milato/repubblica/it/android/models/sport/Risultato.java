package it.milato.repubblica.it.android.models.sport;

import org.jetbrains.annotations.NotNull;

/**
 * Common read interface over a match result and a live result, so one list can hold both. Every
 * string getter is declared non-null, and in both implementations isEmpty reports a missing
 * identifier.
 */
public interface Risultato {
    @NotNull
    LiveStatus getStato();

    @NotNull
    String getGiornata();

    @NotNull
    String getNomeCasa();

    @NotNull
    String getNomeFuori();

    @NotNull
    String getGolCasa();

    @NotNull
    String getGolFuori();

    @NotNull
    String getDataEvento();

    @NotNull
    String getOraEvento();

    @NotNull
    String getIdDiretta();

    @NotNull
    String getMatchString();

    boolean isEmpty();
}
