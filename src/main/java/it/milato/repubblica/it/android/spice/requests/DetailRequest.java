/*
 * Fetches an article detail as a raw response and rejects it unless the Content-Type says JSON. It
 * then parses the body as a JSON array of Detail and keeps the first element. Two constructors
 * fill the same RetrofitUrl, given whole or built from base and path.
 */
package it.milato.repubblica.it.android.spice.requests;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.spice.exceptions.DetailNotJsonException;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit.client.Header;

public class DetailRequest extends SpiceRequest<Detail> {

    public static final String TAG = "DetailRequest";

    @NotNull
    private final RetrofitUrl mUrl;


    public DetailRequest(@NotNull RetrofitUrl url) {
        super(Detail.class);
        mUrl = url;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    public DetailRequest(String base, String filePath) {
        super(Detail.class);
        mUrl = new RetrofitUrl(base, filePath);
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public Detail loadDataFromNetwork() throws Exception {

        // Only spaces are encoded, in both the path and the base URL; for example, "top news/a
        // b.json" becomes "top%20news/a%20b.json".
        String path = mUrl.filePath.replace(" ", "%20");
        retrofit.client.Response response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaJsonInterface(mUrl.baseUrl.replace(" ", "%20"))
                .getDetail(RepubblicaApplication.userAgent, path);


        if (response == null)
            return null;

        // check if it's json
        Boolean bIsJson = true;
        // Only the first Content-Type header decides; a missing header counts as JSON. Only the
        // media type is compared, so parameters such as a charset suffix are ignored.
        for(Header h: response.getHeaders()) {
            if("Content-Type".equalsIgnoreCase(h.getName())) {
                // Example: "application/json; charset=UTF-8" splits to "application/json" and
                // matches, while "text/html" sets the flag to false.
                if(!h.getValue().split(";")[0].trim().equalsIgnoreCase("application/json"))
                    bIsJson = false;
                break;
            }
        }

        // A non-JSON body ends the request with DetailNotJsonException instead of a null result,
        // so it stays distinct from an empty answer.
        if(!bIsJson)
            throw new DetailNotJsonException("not json");

        List<Detail> detail = null;
        Gson gson = new Gson();
        Log.e("DETAILS", Functions.getStringFromInputStream(response.getBody().in()));
        // The TypeToken subclass carries the generic List<Detail> type, which a plain class
        // literal would lose.
        detail = gson.fromJson(Functions.getStringFromInputStream(response.getBody().in()), new TypeToken<List<Detail>>(){}.getType());


        Detail result = null;
        // A null parse or an empty array yields null, and elements after the first are ignored.
        if (detail != null && detail.size() > 0) {
            result = detail.get(0);
        }
        return result;
    }
}
