/*
 * Shows an HTML embed snippet inside a WebView with JavaScript turned on. The snippet comes in
 * through the arguments. Any non-empty snippet gets the Instagram embed script appended. A snippet
 * containing "twitter" has its protocol-relative URLs rewritten and is wrapped in a minimal HTML
 * page; any other snippet is loaded as it stands, with a wide viewport. Link navigation is sent to
 * an external browser activity. The fragment is also registered on the event bus while it is
 * resumed.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;

public class DetailArticleWebEmbedFragment extends SynBaseFragment {
    /**
     * The argument key under which newInstance stores the snippet string.
     */
    private static final String ARG_SRC = "SRC";

    private String src;

    /**
     * The snippet fills the %s slot, which places it inside the page body.
     */
    private static final String twitterEmbedFrame = "<html><head/><body>%s</body></html>";

    private static final String instagramEmbedScript = "<script async=\"async\" defer=\"defer\" src=\"https://platform" +
            ".instagram.com/en_US/embeds.js\" type=\"text/javascript\" charset=\"utf-8\"></script>\n";

    public static DetailArticleWebEmbedFragment newInstance(String src) {
        DetailArticleWebEmbedFragment fragment = new DetailArticleWebEmbedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SRC,src);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailArticleWebEmbedFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            src = getArguments().getString(ARG_SRC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail_web,null);
        WebView wv = (WebView) view.findViewById(R.id.web_view);
        wv.getSettings().setJavaScriptEnabled(true);

        // Working on a local copy leaves the field unchanged, so a recreated view starts again
        // from the original snippet.
        String src = this.src;
        if (!TextUtils.isEmpty(src))
        {
            // The script is appended to every non-empty snippet, including Twitter ones.
            src += "\n" + instagramEmbedScript;
        }

        String htmlData;
        if (src.contains("twitter"))
        {
            // Every "//" not preceded by a colon is replaced, which turns protocol-relative URLs
            // into https ones so they load from inline data.
            src = src.replaceAll("(?<!:)//", "https://");
            htmlData = String.format(twitterEmbedFrame, src);
        }
        else
        {
            htmlData = src;
            // Only non-Twitter snippets get the wide viewport setting.
            wv.getSettings().setUseWideViewPort(true);
        }
        wv.setWebViewClient(new customWebViewClient(this));
        // The HTML is loaded as inline data with an HTML MIME type and UTF-8 encoding.
        wv.loadData(htmlData, "text/html", "UTF-8");
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {

        SynBusProvider.getBus().unregister(this);
        super.onPause();
    }

    /**
     * Sends every link the WebView tries to open to an ACTION_VIEW intent. It keeps its owning
     * fragment so that it can reach that fragment's view when launching fails.
     */
    public class customWebViewClient extends WebViewClient {
        DetailArticleWebEmbedFragment owner;

        customWebViewClient(DetailArticleWebEmbedFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // When a default browser component is found, the intent targets it. Otherwise the
                // intent is left for the system to resolve.
                ComponentName cn = RepubblicaApplication.getDefaultBrowser(getContext(), url);
                if (cn != null)
                {
                    intent.setComponent(cn);
                } else {
                    Log.e("BROWSER", "no browser found");
                }
                startActivity(intent);
            }catch (Exception ex)
            {
                // If resolving or starting the activity throws, the WebView is hidden and
                // article_tv is shown in its place.
                view.setVisibility(View.GONE);
                owner.getView().findViewById(R.id.article_tv).setVisibility(View.VISIBLE);
            }
            // Returning true tells the WebView not to load the URL itself, so every navigation
            // leaves the embed view.
            return true;
        }
    }
}
