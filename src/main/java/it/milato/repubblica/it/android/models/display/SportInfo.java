/*
 * Holds one match for display: team names and logos, score, date and time, group, live status,
 * live commentary data and a league table, all in final fields. Instances come from
 * SportInfoBuilder through the package-private constructor or from the shared EMPTY instance. The
 * methods derive display strings and flags from the status and string fields. EMPTY has blank
 * strings, a null girone, Undefined status, LiveMatch.EMPTY and LeagueTable.DEFAULT.
 */
package it.milato.repubblica.it.android.models.display;

import android.text.TextUtils;

import it.milato.repubblica.it.android.models.sport.LiveStatus;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SportInfo implements Serializable {

    /**
     * Changing this value makes Java serialization reject instances that were serialized under the
     * old value.
     */
    private static final long serialVersionUID = 2L;
    public static final SportInfo EMPTY = new SportInfo("", "", "", "", "", "", "", "", "", null, LiveStatus.Undefined, LiveMatch.EMPTY, LeagueTable.DEFAULT);

    @NotNull    public final String teamHomeName;
    @NotNull    public final String teamAwayName;
    @NotNull    public final String teamHomeLogoUrl;
    @NotNull    public final String teamAwayLogoUrl;

    @NotNull    public final LeagueTable leagueTable;

    @NotNull    public final String goalsTeamHome;
    @NotNull    public final String goalsTeamAway;
    @NotNull    public final String matchDate;
    @NotNull    public final String matchTime;
    @NotNull    public final String liveId;
    @Nullable   public final String girone;
    @NotNull    public final LiveStatus liveStatus;
    @NotNull    public final LiveMatch liveMatch;

    /**
     * Arguments are stored exactly as given, with no null checks, so the annotations alone
     * describe what callers must pass.
     */
    SportInfo(@NotNull String teamHomeName, @NotNull String teamAwayName,
              @NotNull String teamHomeLogoUrl, @NotNull String teamAwayLogoUrl,
              @NotNull String goalsTeamHome, @NotNull String goalsTeamAway,
              @NotNull String matchDate, @NotNull String matchTime,
              @NotNull String liveId, @Nullable String girone,
              @NotNull LiveStatus liveStatus,
              @NotNull LiveMatch liveMatch,
              @NotNull LeagueTable leagueTable) {

        this.teamHomeName = teamHomeName;
        this.teamAwayName = teamAwayName;
        this.teamHomeLogoUrl = teamHomeLogoUrl;
        this.teamAwayLogoUrl = teamAwayLogoUrl;
        this.leagueTable = leagueTable;
        this.goalsTeamHome = goalsTeamHome;
        this.goalsTeamAway = goalsTeamAway;
        this.matchDate = matchDate;
        this.matchTime = matchTime;
        this.liveId = liveId;
        this.girone = girone;
        this.liveStatus = liveStatus;
        this.liveMatch = liveMatch;
    }

    @NotNull
    public String getMatchString() {
        return teamHomeName + " - " + teamAwayName;
    }

    @NotNull
    public String getScoreString() {
        // Both scores must be non-empty, and TextUtils.isEmpty also treats null as empty: goals
        // "2" and "" give "", while "2" and "1" give "2 - 1".
        return !TextUtils.isEmpty(goalsTeamHome) && !TextUtils.isEmpty(goalsTeamAway) ? (goalsTeamHome + " - " + goalsTeamAway) : "";
    }

    public boolean isLive() {
        return this.liveStatus == LiveStatus.Live;
    }

    public boolean hasCommentary() {
        // True for every status except Undefined and Next, so Live and any other status count as
        // having commentary.
        return this.liveStatus != LiveStatus.Undefined && this.liveStatus != LiveStatus.Next;
    }

    public boolean hasDate() {
        // A live match never shows its date, and a match in any other status needs both date and
        // time to be non-empty.
        return this.liveStatus != LiveStatus.Live && !TextUtils.isEmpty(matchDate) && !TextUtils.isEmpty(matchTime);
    }
}
