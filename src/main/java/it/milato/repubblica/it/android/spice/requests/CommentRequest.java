/*
 * Fetches a JSON object whose entries are comments and walks its keys. Filtered keys are dropped,
 * and each remaining value becomes a Comment through Gson. The results are returned wrapped in a
 * CommentMap.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.google.gson.Gson;
import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.comment.Comment;
import it.milato.repubblica.it.android.models.comment.CommentMap;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CommentRequest extends SpiceRequest<CommentMap> {

    final RetrofitUrl mRetrofitUrl;
    final Map<String, String> mParams;

    public CommentRequest(RetrofitUrl retrofitUrl, Map<String, String> params) {
        super(CommentMap.class);
        mRetrofitUrl = retrofitUrl;
        mParams = params;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public CommentMap loadDataFromNetwork() throws Exception {

        final retrofit.client.Response response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaJsonInterface(mRetrofitUrl.baseUrl).
                getComments(mRetrofitUrl.filePath, mParams);

        Gson gson = new Gson();
        
        // A HashMap does not keep the server's key order, so callers cannot rely on the iteration
        // order of the result.
        HashMap<String, Comment> parsedMap = new HashMap<>();
        JSONObject obj = new JSONObject(Functions.getStringFromInputStream(response.getBody().in()));
        Iterator<?> iter = obj.keys();
        while (iter.hasNext()) {
            // Example: for the keys __timestamp, 101 and 101#commenta, only 101 reaches the map;
            // an object with only filtered keys gives an empty CommentMap.
            String key = (String) iter.next();
            // skip the timestamp and the non-comment entries
            if(!key.equals("__timestamp") && !key.contains("#commenta")) {
                // The value is turned back into JSON text with toString so that Gson can bind that
                // string to Comment.
                String valueString = obj.get(key).toString();

                Comment comment = gson.fromJson(valueString, Comment.class);
                parsedMap.put(key, comment);
            }
        }

        return new CommentMap(parsedMap);

    }
}
