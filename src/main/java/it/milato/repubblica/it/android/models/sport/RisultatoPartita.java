/*
 * Match result read from a partita element and exposed through Risultato. Each getter returns the
 * raw text or an empty string, the status code becomes a LiveStatus, and the match string joins
 * the two team names. Unlike the live variant, it neither reformats date and time nor falls back
 * on a title for names.
 */
package it.milato.repubblica.it.android.models.sport;

import android.text.TextUtils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "partita", strict = false)
public class RisultatoPartita implements Serializable, Risultato {

    @Element(required = false)
    @Nullable
    private String stato;

    @Element(required = false)
    @Nullable
    private String giornata;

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
    private String dataPartita;

    @Element(required = false)
    @Nullable
    private String oraPartita;

    @Element(required = false)
    @Nullable
    private String sqdCasa;

    @Element(required = false)
    @Nullable
    private String sqdFuori;

    @Element(required = false)
    @Nullable
    private String idDiretta;

    private static final long serialVersionUID = 1L;

    @Override
    @NotNull
    public LiveStatus getStato() {
        // Null and unrecognised codes become Undefined.
        return LiveStatus.fromString(stato);
    }

    @Override
    @NotNull
    public String getGiornata() {
        return giornata != null ? giornata : "";
    }

    @Override
    @NotNull
    public String getNomeCasa() {
        return nomeCasa != null ? nomeCasa : "";
    }

    @Override
    @NotNull
    public String getNomeFuori() {
        return nomeFuori != null ? nomeFuori : "";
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
        // The date is passed through as received, so its layout follows the feed, whereas
        // RisultatoDiretta returns day/month/year.
        return dataPartita != null ? dataPartita : "";
    }

    @Override
    @NotNull
    public String getOraEvento() {
        return oraPartita != null ? oraPartita : "";
    }

    @Override
    @NotNull
    public String getIdDiretta() {
        return idDiretta != null ? idDiretta : "";
    }

    @Override
    @NotNull
    public String getMatchString() {
        // Empty unless both names are non-empty; then it is "home - away", with spaces around the
        // hyphen.
        String result = "";
        if (!TextUtils.isEmpty(nomeCasa) && !TextUtils.isEmpty(nomeFuori)) {
            result = nomeCasa + " - " + nomeFuori;
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        // A result without an idDiretta element counts as empty, even when teams and goals are
        // present.
        return idDiretta == null;
    }
}
