/*
 * Accumulates SportInfo values through chained setters, starting from blank strings, a null
 * girone, Undefined status, LiveMatch.EMPTY and LeagueTable.DEFAULT. build() creates the SportInfo
 * and then puts every field back to those same defaults, so one builder can serve a series of
 * matches without values leaking from one to the next. Any setter not called before build() leaves
 * its default in place.
 */
package it.milato.repubblica.it.android.models.display;

import it.milato.repubblica.it.android.models.sport.LiveStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SportInfoBuilder {

    /**
     * These initial values must stay identical to the ones in reset(), otherwise a fresh builder
     * and a reused one would give different results for the same setter calls.
     */
    @NotNull    private String teamHomeName = "";
    @NotNull    private String teamAwayName = "";
    @NotNull    private String teamHomeLogoUrl = "";
    @NotNull    private String teamAwayLogoUrl = "";
    @NotNull    private String goalsTeamHome = "";
    @NotNull    private String goalsTeamAway = "";
    @NotNull    private String matchDate = "";
    @NotNull    private String matchTime = "";
    @NotNull    private String liveId = "";
    @Nullable   private String girone = null;
    @NotNull    private LiveStatus liveStatus = LiveStatus.Undefined;
    @NotNull    private LiveMatch liveMatch = LiveMatch.EMPTY;
    @NotNull    private LeagueTable leagueTable = LeagueTable.DEFAULT;

    /**
     * Setters store their argument without checking it, so a null passed in spite of the
     * annotation reaches the built SportInfo unchanged.
     */
    public SportInfoBuilder teamHomeName(@NotNull String name) {
        this.teamHomeName = name;
        return this;
    }

    public SportInfoBuilder teamAwayName(@NotNull String name) {
        this.teamAwayName = name;
        return this;
    }

    public SportInfoBuilder teamHomeLogoUrl(@NotNull String imageUrl) {
        this.teamHomeLogoUrl = imageUrl;
        return this;
    }

    public SportInfoBuilder teamAwayLogoUrl(@NotNull String imageUrl) {
        this.teamAwayLogoUrl = imageUrl;
        return this;
    }

    public SportInfoBuilder goalsTeamHome(@NotNull String goals) {
        this.goalsTeamHome = goals;
        return this;
    }

    public SportInfoBuilder goalsTeamAway(@NotNull String goals) {
        this.goalsTeamAway = goals;
        return this;
    }

    public SportInfoBuilder matchDate(@NotNull String date) {
        this.matchDate = date;
        return this;
    }

    public SportInfoBuilder matchTime(@NotNull String time) {
        this.matchTime = time;
        return this;
    }

    /**
     * girone is the only field that accepts null, and it is the one default that reset restores as
     * null rather than as a blank string.
     */
    public SportInfoBuilder girone(@Nullable String grup) {
        this.girone = grup;
        return this;
    }

    public SportInfoBuilder liveId(@NotNull String liveId) {
        this.liveId = liveId;
        return this;
    }

    public SportInfoBuilder liveStatus(@NotNull LiveStatus status) {
        this.liveStatus = status;
        return this;
    }

    public SportInfoBuilder withLiveMatch(@NotNull LiveMatch liveMatch) {
        this.liveMatch = liveMatch;
        return this;
    }

    public SportInfoBuilder leagueTable(@NotNull LeagueTable table) {
        this.leagueTable = table;
        return this;
    }

    /**
     * Restores every field to its declared initial value. A field added to the class must also be
     * added here, or its value carries over into the next build.
     */
    private void reset() {
        this.teamHomeName = "";
        this.teamAwayName = "";
        this.teamHomeLogoUrl = "";
        this.teamAwayLogoUrl = "";
        this.goalsTeamHome = "";
        this.goalsTeamAway = "";
        this.matchDate = "";
        this.matchTime = "";
        this.girone = null;
        this.liveId = "";
        this.liveStatus = LiveStatus.Undefined;
        this.liveMatch = LiveMatch.EMPTY;
        this.leagueTable = LeagueTable.DEFAULT;
    }

    /**
     * For example, teamHomeName("A").goalsTeamHome("1").build() gives "A" and "1", and a second
     * build() with no setters in between gives blank names and scores with Undefined status.
     */
    public SportInfo build() {
        SportInfo sportInfo = new SportInfo(
                teamHomeName, teamAwayName,
                teamHomeLogoUrl, teamAwayLogoUrl,
                goalsTeamHome, goalsTeamAway,
                matchDate, matchTime,
                liveId, girone,
                liveStatus, liveMatch,
                leagueTable);

        // reset per riusare l'istanza con nuovi dati
        reset();

        return sportInfo;
    }
}
