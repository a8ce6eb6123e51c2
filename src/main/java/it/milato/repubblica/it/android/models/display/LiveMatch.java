/*
 * Serializable snapshot of a live match event: the event kind, match id, minute, sport type, half
 * and commentary. The constructor is package-private, and EMPTY serves as the blank instance. The
 * commentary is kept as raw HTML and turned into styled text only when read.
 */
package it.milato.repubblica.it.android.models.display;

import android.text.Html;
import android.text.Spanned;

import it.milato.repubblica.it.android.models.sport.MatchEvent;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LiveMatch implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Blank event of kind Unknown with every string empty.
     */
    static public final LiveMatch EMPTY = new LiveMatch(  MatchEvent.Unknown
                                                        , ""
                                                        , ""
                                                        , ""
                                                        , ""
                                                        , "");

    @NotNull
    public final MatchEvent matchEvent;
    @NotNull
    public final String liveId;
    @NotNull
    public final String minute;
    @NotNull
    public final String sportType;
    @NotNull
    public final String half;
    /**
     * Private because callers get it only as parsed HTML through getCommentary.
     */
    @NotNull
    private final String commentary;

    LiveMatch(  @NotNull final MatchEvent matchEvent
                , @NotNull final String liveId
                , @NotNull final String minute
                , @NotNull final String sportType
                , @NotNull final String half
                , @NotNull final String commentary) {
        this.matchEvent = matchEvent;
        this.liveId = liveId;
        this.minute = minute;
        this.sportType = sportType;
        this.half = half;
        this.commentary = commentary;
    }

    /**
     * Html.fromHtml parses the stored markup again on every call and returns a new Spanned each
     * time.
     */
    @Nullable
    public Spanned getCommentary() {
        return Html.fromHtml(this.commentary);
    }
}
