package it.milato.repubblica.it.android.models.display;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable, serializable row of a sports league table: a team's name, its logo URL and its
 * points, all kept as strings.
 */
public class LeagueTable implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Blank row with all three fields empty.
     */
    public static LeagueTable DEFAULT = new LeagueTable("","","");

    @NotNull
    public final String teamName;
    @NotNull
    public final String teamLogoUrl;
    /**
     * Kept as text, so it is shown as received and not parsed as a number.
     */
    @NotNull
    public final String punti;

    public LeagueTable(  @NotNull final String teamName
                       , @NotNull String teamLogoUrl
                       , @NotNull String punti) {
        this.teamName = teamName;
        this.teamLogoUrl = teamLogoUrl;
        this.punti = punti;
    }
}
