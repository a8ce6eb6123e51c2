package it.milato.repubblica.it.android.models.sport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Type of a live-commentary event, decoded from Italian labels; Diretta calls fromString once
 * parsing ends.
 */
public enum MatchEvent {
    Unknown, Action, Goal, Penalty, PenaltyGoal, YellowCard, RedCard, Substitution, Comment, GoalComment, CornerKick, OwnGoal;

    private static Map<String, MatchEvent> mStringMap;

    static {
        // Keys must stay lowercase because fromString lowercases its input before the lookup.
        // "rigore" and "rigore gol" are separate exact keys, so no prefix matching takes place.
        Map<String, MatchEvent> map = new HashMap<>();
        map.put("ammonizione", MatchEvent.YellowCard);
        map.put("autogol", MatchEvent.OwnGoal);
        map.put("azione", MatchEvent.Action);
        map.put("calci d'angolo", MatchEvent.CornerKick);
        map.put("commento", MatchEvent.Comment);
        map.put("commento-gol", MatchEvent.GoalComment);
        map.put("espulsione", MatchEvent.RedCard);
        map.put("gol", MatchEvent.Goal);
        map.put("rigore gol", MatchEvent.PenaltyGoal);
        map.put("rigore", MatchEvent.Penalty);
        map.put("sostituzione", MatchEvent.Substitution);
        mStringMap = Collections.unmodifiableMap(map);
    }

    /**
     * Null and unknown labels give Unknown. "GOL" gives Goal after lowercasing, but "gol " with a
     * trailing space gives Unknown.
     */
    public static MatchEvent fromString(@Nullable String str) {
        MatchEvent result = Unknown;
        if (str != null) {
            result = mStringMap.get(str.toLowerCase());
            if (result == null) {
                result = Unknown;
            }
        }
        return result;
    }
}
