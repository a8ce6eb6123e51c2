/*
 * Serializable holder of interstitial ad settings; every field is public, and only isFake has a
 * default, false.
 */
package it.milato.repubblica.it.android.models.adv;

import java.io.Serializable;

public class AdvInterstitial implements Serializable {
    private static final long serialVersionUID = 1;
    public Double duration;
    public int exposure_cap;
    public Double exposure_time;
    public String imageURL;
    public boolean isFake = false;
    public String targetURL;
}
