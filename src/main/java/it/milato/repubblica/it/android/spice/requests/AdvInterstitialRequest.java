/*
 * Fetches an interstitial advert description as a property list and reads the first entry of its
 * "Banners" array into an AdvInterstitial. It then downloads the advert image synchronously
 * through Picasso to check its size. RoboSpice runs loadDataFromNetwork on its worker thread, so
 * the blocking connection and image load stay off the UI thread. Missing keys fall back to empty
 * strings or zero, and malformed numbers are logged and also set to zero. Network, parse, cast and
 * image failures propagate to the caller.
 */
package it.milato.repubblica.it.android.spice.requests;

import android.graphics.Bitmap;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.octo.android.robospice.request.SpiceRequest;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.adv.AdvInterstitial;
import it.zenvolio.library.providers.SynPicassoProvider;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AdvInterstitialRequest extends SpiceRequest<AdvInterstitial> {

    /**
     * Fixed key, so every instance of this request shares one cache entry.
     */
    public static final String CACHE_KEY = "model.adv.advinterstial";

    /**
     * URL template; it may contain the "[RANDOM-NUMBER]" placeholder, which is filled in at load
     * time.
     */
    private String mUrl;


    public AdvInterstitialRequest(String url) {
        super(AdvInterstitial.class);
        mUrl = url;
    }

    @Override
    public AdvInterstitial loadDataFromNetwork() throws Exception {

        // Declared outside the try so the finally block can close the stream whether parsing
        // succeeds or throws.
        InputStream in = null;

        try {

            AdvInterstitial res = new AdvInterstitial();

            // The placeholder is replaced on a copy of the stored URL, so each run of this request
            // draws a new number.
            URL url = new URL(mUrl.replace("[RANDOM-NUMBER]", Functions.generateAdvRandomNumber()));
            URLConnection urlConnection = url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream());

            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(in);
            // Only the first banner is read. A missing "Banners" key or an empty array ends in an
            // exception rather than an empty result.
            NSDictionary nsDictionary = (NSDictionary) ((NSArray) rootDict.objectForKey("Banners")).getArray()[0];

            //imageURL
            NSObject obj = nsDictionary.objectForKey("imageURL");
            res.imageURL = (obj != null ? obj.toString() : "");

            //targetURL
            obj = nsDictionary.objectForKey("targetURL");
            res.targetURL = (obj != null ? obj.toString() : "");

            //duration
            obj = nsDictionary.objectForKey("duration");
            try {
                // The value is read through its string form, so any entry whose text parses as a
                // double is accepted; text such as "abc" lands in the catch and yields 0.0.
                res.duration = (obj != null ? Double.valueOf(obj.toString()) : 0.0);
            } catch (NumberFormatException nfe) {
                Log.e(this, "NFE on duration", nfe);
                res.duration = 0.0;
            }

            //exposure_time
            obj = nsDictionary.objectForKey("exposure_time");
            try {
                res.exposure_time = (obj != null ? Double.valueOf(obj.toString()) : 0.0);
            } catch (NumberFormatException nfe) {
                Log.e(this, "NFE on exposure_time", nfe);
                res.exposure_time = 0.0;
            }

            //exposure_cap
            obj = nsDictionary.objectForKey("exposure_cap");
            try {
                // Integer.valueOf rejects decimal text, so an exposure_cap of "3.5" throws
                // NumberFormatException and is stored as 0.
                res.exposure_cap = (obj != null ? Integer.valueOf(obj.toString()) : 0);
            } catch (NumberFormatException nfe) {
                Log.e(this, "NFE on exposure_cap", nfe);
                res.exposure_cap = 0;
            }


            // Blocks the worker thread until the image is fetched and decoded; the bitmap is used
            // here only to read its dimensions.
            Bitmap bitmap = SynPicassoProvider.getPicasso(RepubblicaApplication.getInstance().getApplicationContext()).load(res.imageURL).get();

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // a 1x1 image marks an empty placement
            if (width == 1 && height == 1) res.isFake = true;


            // The result is returned even when isFake is set, leaving the caller to decide whether
            // to show it.
            return res;

        } catch (Exception e) {
            throw e;
        } finally {
            // The stream is still null if building the URL or opening the connection threw, and
            // this guard skips closing it in that case.
            if (null != in) {
                in.close();
            }
        }

    }
}
