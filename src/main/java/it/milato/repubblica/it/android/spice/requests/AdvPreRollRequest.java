/*
 * Fetches a pre-roll video advert description as a property list and copies the first banner's
 * target link and video content URL into an AdvPreRoll. The stream is closed as soon as parsing
 * finishes, before any key lookups. Missing keys are not defaulted. An absent "preroll" dictionary
 * raises a RuntimeException, and an absent "Banners", "targetURL" or "contentURL" entry ends in an
 * exception from the cast or lookup.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.octo.android.robospice.request.SpiceRequest;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.adv.AdvPreRoll;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AdvPreRollRequest extends SpiceRequest<AdvPreRoll> {

    /**
     * Fixed key shared by every instance of this request.
     */
    public static final String CACHE_KEY = "model.adv.advpreroll";

    private String mUrl;


    public AdvPreRollRequest(String url) {
        super(AdvPreRoll.class);
        mUrl = url;
    }

    @Override
    public AdvPreRoll loadDataFromNetwork() throws Exception {

        AdvPreRoll res = new AdvPreRoll();

        // The placeholder is replaced on a copy of the stored URL, so each run of this request
        // draws a new number.
        URL url = new URL(mUrl.replace("[RANDOM-NUMBER]", Functions.generateAdvRandomNumber()));
        URLConnection urlConnection = url.openConnection();
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        NSDictionary rootDict;
        // The try/finally closes the stream even when parsing throws, and the parsed root is kept
        // for the steps below.
        try {
            rootDict = (NSDictionary) PropertyListParser.parse(in);
        } finally {
            in.close();
        }
        NSDictionary nsDictionary = (NSDictionary) ((NSArray) rootDict.objectForKey("Banners")).getArray()[0];

        //targetURL
        res.targetURL = nsDictionary.objectForKey("targetURL").toString();
        if (res.targetURL == null) Log.w(this, "targetURL is null");


        NSDictionary prerollDictionary = (NSDictionary) nsDictionary.objectForKey("preroll");
        // Turns a missing preroll entry into an explicit error, so the request fails with a
        // readable message.
        if (prerollDictionary == null) throw new RuntimeException("The preroll tag was missing.");

        //contentURL
        res.contentURL = prerollDictionary.objectForKey("contentURL").toString();

        return res;

    }
}
