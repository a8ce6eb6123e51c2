/*
 * Serializable ad slot setting: an ad unit id and a list of size strings, converted on each call
 * into AdSize values; getMaxHeigth picks the tallest of them.
 */
package it.milato.repubblica.it.android.models.config;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import java.io.Serializable;
import java.util.ArrayList;

public class GoogleMobileAdsItem implements Serializable {
    private String adUnit;
    private ArrayList<String> availableSizes;

    public String getAdUnit() {
        return this.adUnit;
    }

    /**
     * Builds a new array on every call; entries that fail to convert are dropped, so the result
     * can be shorter than the list or empty, but never null.
     */
    public AdSize[] getAvailableSizes() {
        AdSize[] result;
        if (this.availableSizes == null) {
            return new AdSize[0];
        }
        if (this.availableSizes.size() == 0) {
            return new AdSize[0];
        }
        ArrayList<AdSize> tempresult = new ArrayList<>();
        for (String rawSize : this.availableSizes) {
            AdSize conv = convertStringToAdSize(rawSize);
            if (conv != null) {
                tempresult.add(conv);
            }
        }
        if (tempresult.size() == 0) {
            result = new AdSize[0];
        } else {
            result = new AdSize[tempresult.size()];
            for (int i = 0; i < tempresult.size(); i++) {
                result[i] = tempresult.get(i);
            }
        }
        return result;
    }

    /**
     * The largest height among the available sizes, or 0 when none convert.
     */
    public int getMaxHeigth(Context context) {
        int maxHeight = 0;
        for (AdSize adSize : getAvailableSizes()) {
            if (adSize.getHeight() > maxHeight) {
                maxHeight = adSize.getHeight();
            }
        }
        return maxHeight;
    }

    // Parses sizes written as "{width,height}"
    private static AdSize convertStringToAdSize(String rawSize) {
        // Example: {320,50} is stripped to 320,50, splits into 320 and 50, and gives AdSize(320,
        // 50). {320, 50} fails on the space before 50 and yields null, as does any text that lacks
        // braces or a comma.
        if (rawSize.contains("{") && rawSize.contains("}") && rawSize.contains(",")) {
            String stripped = rawSize.replace("{", "").replace("}", "");
            String[] temp = stripped.split(",");
            try {
                return new AdSize(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
