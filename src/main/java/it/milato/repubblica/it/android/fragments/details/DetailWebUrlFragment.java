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
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.activities.RepubblicaBaseActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.zenvolio.library.fragments.SynBaseFragment;

public class DetailWebUrlFragment extends SynBaseFragment {

	private static final String ARG_Url = "url";
	private String mUrl;
	private WebView mWebView;
	private boolean fromPush = false;
	/**
	 * Set after the browser intent starts; tells onCreateView or the Krux callback to finish the
	 * host activity.
	 */
	private boolean finishWhenDone = false;
	private String mSource;
	/**
	 * True when finishing the activity is left to the Krux listener.
	 */
	private boolean usingKrux = false;
	
	public static DetailWebUrlFragment newInstance(String url) {
		DetailWebUrlFragment fragment = new DetailWebUrlFragment();
		Bundle args = new Bundle();
		args.putString(ARG_Url, url);
		fragment.setArguments(args);
		return fragment;
	}

	public static DetailWebUrlFragment newInstance(String url,Bundle extra) {
		DetailWebUrlFragment fragment = new DetailWebUrlFragment();
		if (extra==null)
			extra = new Bundle();
		extra.putString(ARG_Url, url);
		fragment.setArguments(extra);
		return fragment;
	}

	public DetailWebUrlFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mUrl = getArguments().getString(ARG_Url);
			mUrl = mUrl.replace("/content.json","");
			if (Functions.isWebContent(mUrl)) {
				mUrl = mUrl.replace("repubblica://", "http://");
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(mUrl));

			// With no browser component the intent stays implicit and the system chooses a
			// handler.
			ComponentName componentName = RepubblicaApplication.getDefaultBrowser(getContext(), mUrl);
			if (componentName != null)
				browserIntent.setComponent(componentName);
			else
				Log.e("BROWSER","no browser found");
			getActivity().startActivity(browserIntent);
			finishWhenDone = true;
		}
		if (getArguments().containsKey("source"))
			mSource = getArguments().getString("source");
		if (getArguments().containsKey("from_push"))
			fromPush = getArguments().getBoolean("from_push", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_web, null);

		// mContext becomes the application context, which every tracking call below uses.
		mContext = getActivity().getApplicationContext();

		mWebView = (WebView) view.findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		RepubblicaBaseActivity baseActivity = ((RepubblicaBaseActivity) getActivity());
		// The section label takes precedence over the generic label. Each branch sends an opening
		// event, with the sender set to "push" when the article was opened from a notification,
		// and appends the matching tracking query.
		if (!TextUtils.isEmpty(baseActivity.mRepubblicaAnalyticsSection)) {
			WebTrekkUtils.trackAction(mContext, WebTrekkUtils.getAperturaSezioneWeb(mContext, WebTrekkUtils.Source.DIGITALE, baseActivity.mRepubblicaAnalyticsSection), WebTrekkUtils.getParametersWitnCK10AsLogged(mContext, fromPush ? "push" : baseActivity.mRepubblicaAnalyticsSender));
			mUrl = mUrl + WebTrekkUtils.getWebViewsTrackUrl(mContext, mUrl, baseActivity.mRepubblicaAnalyticsSection);
		} else if (!TextUtils.isEmpty(baseActivity.mRepubblicaAnalyticsGeneric)) {
			WebTrekkUtils.trackAction(mContext, WebTrekkUtils.getAperturaDettaglioWeb(mContext, WebTrekkUtils.Source.DIGITALE, baseActivity.mRepubblicaAnalyticsGeneric), WebTrekkUtils.getParametersWitnCK10AsLogged(mContext, fromPush ? "push" : baseActivity.mRepubblicaAnalyticsSender));
			mUrl = mUrl + WebTrekkUtils.getWebViewsTrackUrl(mContext, mUrl, baseActivity.mRepubblicaAnalyticsGeneric);
		} else {
			if (getActivity() instanceof DetailActivity)
			{
				// tracking is sent once Krux returns the section path; the activity is finished there
				usingKrux = true;
				KruxManager kruxManager = new KruxManager(getActivity(), RepubblicaApplication.getInstance().getContainer().KruxConfig);
				kruxManager.setListener(new KruxManager.KruxListener() {
					@Override
					public void onPathReceived(KruxResponse response) {
						// Tracking is sent only when the response has a non-empty section path;
						// the finish still happens when finishWhenDone is set and the fragment is
						// attached.
						if (response!=null && !TextUtils.isEmpty(response.getSectionTrackingPath()) && mContext!=null) {
							WebTrekkUtils.trackAction(mContext, WebTrekkUtils.getAperturaDettaglioWeb(mContext, WebTrekkUtils.Source.DIGITALE, response.getSectionTrackingPath()), WebTrekkUtils.getParametersWitnCK10AsLogged(mContext, fromPush ? "push" : response.getSectionTrackingPath()));
						}
						if (finishWhenDone && getActivity()!=null)
							getActivity().finish();

					}
				});

				kruxManager.getKruxUrl(mUrl);
				// The tracking query is appended right after the Krux request starts, using the
				// article id from DetailActivity, without waiting for the response.
				mUrl += WebTrekkUtils.getWebViewsTrackUrl(mContext, mUrl, ((DetailActivity) getActivity()).getArticleIdForTracking(mUrl));
			}
			else {
				WebTrekkUtils.trackAction(mContext, WebTrekkUtils.getGenericWeb(mContext), WebTrekkUtils.getParametersWitnCK10AsLogged(mContext, fromPush ? "push" : baseActivity.mRepubblicaAnalyticsSender));
				mUrl += WebTrekkUtils.getWebViewsTrackUrl(mContext, mUrl,"");
			}
		}
		// The source is appended as an extra query parameter after the tracking query.
		if (mSource!=null)
			mUrl +="&source="+mSource;
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);

		mWebView.setWebViewClient(new WebViewClient());



		mWebView.loadUrl(mUrl.replace("/content.json",""));
		// On the Krux path the finish is skipped here because the listener performs it.
		if (!usingKrux && finishWhenDone)
			getActivity().finish();

		return view;
	}

	/**
	 * Returns true when the WebView history handled the back press; false leaves it to the caller.
	 */
	public boolean goBackIfPossible() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}
}
