/*
 * Simple XML model of one match's details: teams, goals, date, time, status and a live id, read
 * from lowercase element names. Getters turn missing values into empty strings, and the date
 * getter reformats the raw date for display. convertDettaglioPartitaToSportInfo copies those
 * getter results into a SportInfo through its builder, so it sees the same defaults and
 * formatting.
 */
package it.milato.repubblica.it.android.models.sport;

import android.text.TextUtils;

import it.milato.repubblica.it.android.models.display.SportInfo;
import it.milato.repubblica.it.android.models.display.SportInfoBuilder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "partita", strict = false)
public class DettaglioPartita implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Raw dates arrive as a four-digit year, month and day with no separators; they are shown as
     * day/month/year.
     */
    private static final String INPUT_DATE_FORMAT = "yyyyMMdd";
    private static final String OUTPUT_DATE_FORMAT = "dd/MM/yyyy";

    @Element(required = false)
    @Nullable
    private String giornata;

    @Element(name = "nomecasa", required = false)
    @Nullable
    private String nomeCasa;

    @Element(name = "nomefuori", required = false)
    @Nullable
    private String nomeFuori;

    @Element(name = "golcasa", required = false)
    @Nullable
    private String golCasa;

    @Element(name = "golfuori", required = false)
    @Nullable
    private String golFuori;

    @Element(name = "dataevento", required = false)
    @Nullable
    private String dataPartita;

    @Element(name = "orapartita", required = false)
    @Nullable
    private String oraPartita;

    @Element(required = false)
    @Nullable
    private String stato;

    @Element(name = "squadracasa", required = false)
    @Nullable
    private String sqdCasa;

    @Element(name = "squadrafuori", required = false)
    @Nullable
    private String sqdFuori;

    /**
     * Filled from the stagione element, and used both as the live id and as the emptiness test in
     * isEmpty.
     */
    @Element(name = "stagione", required = false)
    @Nullable
    private String idDiretta;

    @NotNull
    public LiveStatus getStato() {
        // Maps the numeric status code to a LiveStatus, with Undefined for null or unknown codes.
        return LiveStatus.fromString(stato);
    }

    public String getGiornata() {
        return giornata != null ? giornata : "";
    }

    public String getNomeCasa() {
        return nomeCasa != null ? nomeCasa : "";
    }

    public String getNomeFuori() {
        return nomeFuori != null ? nomeFuori : "";
    }

    public String getGolCasa() {
        return golCasa != null ? golCasa : "";
    }

    public String getGolFuori() {
        return golFuori != null ? golFuori : "";
    }

    /**
     * An empty or null raw date gives an empty string. Otherwise the date is parsed with the input
     * pattern and written with the output pattern. If parsing throws, the exception is swallowed
     * and the raw text is returned unchanged, as it also is when the formatted text comes out
     * empty.
     */
    public String getDataEvento() {
        String result = "";
        if (TextUtils.isEmpty(dataPartita)) {
            result = "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(INPUT_DATE_FORMAT);
            Date date = null;
            try {
                date = sdf.parse(dataPartita);
            } catch (Exception e) {
            }
            if (date == null) {
                result = dataPartita;
            } else {
                sdf = new SimpleDateFormat(OUTPUT_DATE_FORMAT);
                result = sdf.format(date);
                if (TextUtils.isEmpty(result)) {
                    result = dataPartita;
                }
            }
        }
        return result;
    }

    public String getOraEvento() {
        return oraPartita != null ? oraPartita : "";
    }

    public String getIdDiretta() {
        return idDiretta != null ? idDiretta : "";
    }

    public String getMatchString() {
        String result = "";
        // Both names must be non-empty; otherwise the result is an empty string rather than a
        // half-filled "Home - " string.
        if (!TextUtils.isEmpty(nomeCasa) && !TextUtils.isEmpty(nomeFuori)) {
            result = nomeCasa + " - " + nomeFuori;
        }
        return result;
    }

    public boolean isEmpty() {
        return idDiretta == null;
    }

    /**
     * Each builder call receives a non-null getter value, so the SportInfo gets empty strings and
     * the formatted date rather than raw nulls.
     */
    public SportInfo convertDettaglioPartitaToSportInfo() {
        SportInfoBuilder builder = new SportInfoBuilder();
        builder.goalsTeamAway(getGolFuori());
        builder.goalsTeamHome(getGolCasa());
        builder.liveId(getIdDiretta());
        builder.liveStatus(getStato());
        builder.matchDate(getDataEvento());
        builder.matchTime(getOraEvento());
        builder.teamHomeName(getNomeCasa());
        builder.teamAwayName(getNomeFuori());
        return builder.build();
    }
}
