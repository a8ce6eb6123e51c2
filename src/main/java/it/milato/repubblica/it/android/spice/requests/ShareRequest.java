/*
 * Fetches share counts as JSON and builds a ShareMap keyed by the response's top-level keys. The
 * body is parsed into a JSONObject, and each kept entry is re-serialized and handed to Gson to
 * produce a Share. The constructor stores the URL and query parameters and sets the shared retry
 * policy.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.google.gson.Gson;
import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.share.Share;
import it.milato.repubblica.it.android.models.share.ShareMap;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import retrofit.client.Response;

public class ShareRequest extends SpiceRequest<ShareMap> {

    final RetrofitUrl mRetrofitUrl;
    final Map<String, String> mParams;

    public ShareRequest(RetrofitUrl retrofitUrl, Map<String, String> params) {
        super(ShareMap.class);

        mRetrofitUrl = retrofitUrl;
        mParams = params;

        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public ShareMap loadDataFromNetwork() throws Exception {

        Response response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaJsonInterface(mRetrofitUrl.baseUrl)
                .getShares(mRetrofitUrl.filePath, mParams);

        // Per-key Gson parsing lets the response keep arbitrary top-level keys that a single fixed
        // model class could not declare.
        Gson gson = new Gson();
        HashMap<String, Share> parsedMap = new HashMap<String, Share>();
        JSONObject obj = new JSONObject(Functions.getStringFromInputStream(response.getBody().in()));
        Iterator<String> iter = obj.keys();
        while(iter.hasNext()) {
            String key = iter.next();
            // Drops the "__timestamp" entry and any key containing "#commenta". For example, keys
            // "a", "__timestamp" and "a#commenta" leave only "a" in the map. An empty object, or
            // one holding only skipped keys, yields an empty ShareMap.
            if(!key.equals("__timestamp") && !key.contains("#commenta")) {
                // The value's JSON text is what Gson parses. A value that does not fit Share makes
                // fromJson throw.
                String valueString = obj.get(key).toString();
                Share share = gson.fromJson(valueString, Share.class);

                parsedMap.put(key, share);
            }
        }

        return new ShareMap(parsedMap);
    }
}
