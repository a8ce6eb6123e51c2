/*
 * Live-result variant of Risultato, read from a diretta element. When the name elements are
 * absent, team names fall back to splitting the titolo element. The date is reformatted through
 * android.text.format.Time and the time gains a colon. There is no round value, so getGiornata
 * returns an empty string.
 */
package it.milato.repubblica.it.android.models.sport;

import android.text.TextUtils;
import android.text.format.Time;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "diretta", strict = false)
public class RisultatoDiretta implements Serializable, Risultato {

    @Element(required = false)
    @Nullable
    private String stato;

    @Element(required = false)
    @Nullable
    private String nomeCasa;

    @Element(required = false)
    @Nullable
    private String nomeFuori;

    @Element(required = false)
    @Nullable
    private String golCasa;

    @Element(required = false)
    @Nullable
    private String golFuori;

    @Element(required = false)
    @Nullable
    private String dataEvento;

    @Element(required = false)
    @Nullable
    private String oraEvento;

    @Element(required = false)
    @Nullable
    private String id;

    @Element(required = false)
    @Nullable
    private String squadraCasa;

    @Element(required = false)
    @Nullable
    private String squadraFuori;

    /**
     * Fallback for the team names when they are missing, in the form "home - away".
     */
    @Element(required = false)
    @Nullable
    private String titolo;

    private static final long serialVersionUID = 1L;


    @NotNull
    @Override
    public String getGiornata() {
        return "";
    }

    @Override
    @NotNull
    public String getMatchString() {
        // Uses both names when both are present, otherwise the whole titolo as is, otherwise an
        // empty string.
        String result = "";
        if (!TextUtils.isEmpty(nomeCasa) && !TextUtils.isEmpty(nomeFuori)) {
            result = nomeCasa + " - " + nomeFuori;
        } else if (!TextUtils.isEmpty(titolo)) {
            result = titolo;
        }
        return result;
    }

    @Override
    @NotNull
    public String getNomeCasa() {
        String result = "";
        if (!TextUtils.isEmpty(nomeCasa)) {
            result = nomeCasa;
        } else if (!TextUtils.isEmpty(titolo)) {
            // Splits titolo on each hyphen and takes the trimmed first part, so "Home - Away"
            // gives "Home".
            String[] split = titolo.split("-");
            if (split.length > 0) {
                result = split[0].trim();
            }
        }

        return result;
    }

    @Override
    @NotNull
    public String getNomeFuori() {
        String result = "";
        if (!TextUtils.isEmpty(nomeFuori)) {
            result = nomeFuori;
        } else if (!TextUtils.isEmpty(titolo)) {
            // The away name is the trimmed second part, so a titolo without a hyphen yields an
            // empty away name while the home name gets the whole title.
            String[] split = titolo.split("-");
            if (split.length > 1) {
                result = split[1].trim();
            }
        }
        return result;
    }

    @Override
    @NotNull
    public String getGolCasa() {
        return golCasa != null ? golCasa : "";
    }

    @Override
    @NotNull
    public String getGolFuori() {
        return golFuori != null ? golFuori : "";
    }

    @Override
    @NotNull
    public String getDataEvento() {
        String dateString = "";
        if (dataEvento != null) {
            // Time.parse reads a compact date, optionally with a time part, and format("%d/%m/%Y")
            // writes it as day/month/year with zero padding.
            Time time = new Time();
            time.parse(dataEvento);
            dateString = time.format("%d/%m/%Y");
        }
        return dateString;
    }

    @NotNull
    @Override
    public LiveStatus getStato() {
        return LiveStatus.fromString(stato);
    }

    @NotNull
    @Override
    public String getOraEvento() {
        // Inserts a colon after the first two characters, so "2045" becomes "20:45". The value
        // needs at least two characters for substring(0, 2).
        return oraEvento != null ? oraEvento.substring(0, 2) + ":" + oraEvento.substring(2) : "";
    }

    @NotNull
    @Override
    public String getIdDiretta() {
        return id != null ? id : "";
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends only on the id element, not on the team or score fields.
        return id == null;
    }
}
