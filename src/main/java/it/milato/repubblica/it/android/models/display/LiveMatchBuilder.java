/*
 * Collects the six values for a LiveMatch through chained setters, each storing its argument and
 * returning this same builder, then hands them all to the LiveMatch constructor in a single call.
 */
package it.milato.repubblica.it.android.models.display;

import it.milato.repubblica.it.android.models.sport.MatchEvent;

public class LiveMatchBuilder {

    private MatchEvent matchEvent;
    private String liveId;
    private String minute;
    private String sportType;
    private String half;
    private String commentary;

    public LiveMatchBuilder matchEvent(MatchEvent me) {
        this.matchEvent = me;
        return this;
    }

    public LiveMatchBuilder liveId(String liveId) {
        this.liveId = liveId;
        return this;
    }

    public LiveMatchBuilder minute(String minute) {
        this.minute = minute;
        return this;
    }

    public LiveMatchBuilder sportType(String sportType) {
        this.sportType = sportType;
        return this;
    }

    public LiveMatchBuilder half(String half) {
        this.half = half;
        return this;
    }

    public LiveMatchBuilder commentary(String commentary) {
        this.commentary = commentary;
        return this;
    }

    /**
     * No field is cleared afterwards, so values set for one match carry into the next
     * createLiveMatch call on the same instance, and any field never set is passed as null.
     */
    public LiveMatch createLiveMatch() {
        return new LiveMatch(matchEvent, liveId, minute, sportType, half, commentary);
    }
}
