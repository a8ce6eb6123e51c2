/*
 * Builds one Picasso instance that downloads through OkHttpDownloader on first request. It keeps
 * that instance in a static field and returns it afterwards, ignoring later contexts.
 */
package it.zenvolio.library.providers;

import android.content.Context;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class SynPicassoProvider {

    private static Picasso SINGLETON = null;

    public static Picasso getPicasso(Context pContext) {
        if(SINGLETON == null) {
            Picasso.Builder builder = new Picasso.Builder(pContext);
            builder.downloader(new OkHttpDownloader(pContext));
            SINGLETON = builder.build();
        }
        return SINGLETON;
    }
}
