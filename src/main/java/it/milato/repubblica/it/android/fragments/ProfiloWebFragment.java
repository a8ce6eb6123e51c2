/*
 * Shows an account web page inside a WebView, picking the page by a landing-page key passed in the
 * fragment arguments, and turns custom-scheme links from that page into app actions. onCreate
 * reads the key and an optional source. onCreateView sets the activity title, configures the
 * WebView, and loads either the URL saved in the state bundle or one built by buildUrl with a
 * tracking suffix. onSaveInstanceState stores the shown URL under URL_KEY for the next recreation.
 * LoginWebViewClient intercepts navigations to finish the activity, force a login or reload
 * mFinalUrl, and remembers the previous URL for sign-up logging.
 */
package it.milato.repubblica.it.android.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseContainerActivity;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.fragments.listeners.LoginCallBackListner;
import it.zenvolio.library.fragments.SynBaseFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ProfiloWebFragment extends SynBaseFragment
{
	/**
	 * Assigned in onCreateView; onSaveInstanceState checks it for null before reading its URL.
	 */
	private WebView mWebView;
	/**
	 * Selects both the title in onCreateView and the URL in buildUrl; a key neither one recognises
	 * gets no title and an empty built URL.
	 */
	private String mLandingPage;
	/**
	 * Full URL given to the WebView; the refresh scheme reloads it and onSaveInstanceState falls
	 * back to it.
	 */
	private String mFinalUrl;
	/**
	 * Only set by the two-argument factory; when non-null it is spliced after the device id as an
	 * extra source query parameter.
	 */
	private String mSource;

	/**
	 * Updated at the end of every shouldOverrideUrlLoading call, so while a close URL is being
	 * handled it still holds the navigation before it.
	 */
	private String lastUrl = null;

	@Override
	public void onSaveInstanceState(Bundle saveInstanceState){
		// Writes the page now shown, or the URL built for this screen if the WebView has none yet.
		String shownUrl = mWebView != null ? mWebView.getUrl() : null;
		saveInstanceState.putString("last_url", shownUrl != null ? shownUrl : mFinalUrl);
		super.onSaveInstanceState(saveInstanceState);
	}

	/**
	 * Leaves source unset, so built URLs carry no source parameter.
	 */
	public static ProfiloWebFragment newInstance(String landingPage)
	{
		ProfiloWebFragment fragment = new ProfiloWebFragment();
		Bundle args = new Bundle();
		args.putString("landingPage", landingPage);
		fragment.setArguments(args);
		return fragment;
	}

	public static ProfiloWebFragment newInstance(String landingPage, String source)
	{
		ProfiloWebFragment fragment = new ProfiloWebFragment();
		Bundle args = new Bundle();
		args.putString("landingPage", landingPage);
		args.putString("source", source);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Same key that onSaveInstanceState writes and that onCreateView and onActivityCreated read.
	 */
	public static final String URL_KEY = "last_url";

	/*
	 * Recupero e ricaricamento dell'url salvato
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// On recreation onCreateView has already loaded the saved URL; this loads the same key's
		// value again once the activity exists.
		if (savedInstanceState != null)
		{
			String lastUrl = savedInstanceState.getString(URL_KEY);
			mFinalUrl = lastUrl;
			mWebView.loadUrl(mFinalUrl);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			mLandingPage = getArguments().getString("landingPage");
		}
		// Calls getArguments() without a null check, so it relies on the fragment being made
		// through one of the newInstance factories.
		if (getArguments().containsKey("source"))
		{
			mSource = getArguments().getString("source");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_detail_web, null);

		// Only three keys set a title; LOGIN_PAGE leaves the activity title as it was, and each
		// cast requires the host to be a RepubblicaBaseContainerActivity.
		if (mLandingPage.equals("INFO_SUBSCRIPTION_PAGE"))
		{
			((RepubblicaBaseContainerActivity) getActivity()).setLeftAlignedTitle(getResources().getString(R.string.fragment_profiloweb_infoabbonamento));
		}
		if (mLandingPage.equals("PERSONAL_DATA_PAGE"))
		{
			((RepubblicaBaseContainerActivity) getActivity()).setLeftAlignedTitle(getResources().getString(R.string.fragment_profiloweb_datipersonali));
		}
		if (mLandingPage.equals("TERMS_CONDITION_PAGE"))
		{
			((RepubblicaBaseContainerActivity) getActivity()).setLeftAlignedTitle(getResources().getString(R.string.fragment_profiloweb_ternscondition));
		}

		mWebView = (WebView) view.findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// setLayerType exists from API 11, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= 11)
			mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		mWebView.setWebViewClient(new LoginWebViewClient());
		mWebView.getSettings().setUserAgentString(Functions.getUserAgent(mContext));

		// A saved URL is reused as is, so the tracking suffix added in the else branch is not
		// appended a second time.
		if (savedInstanceState != null)
		{
			String lastUrl = savedInstanceState.getString(URL_KEY);
			mFinalUrl = lastUrl;
		}
		else
		{
			mFinalUrl = buildUrl();
			mFinalUrl += WebTrekkUtils.getWebViewsTrackUrl(mContext, mFinalUrl, "profile");
		}

		mWebView.loadUrl(mFinalUrl);
		return view;
	}

	/**
	 * For LOGIN_PAGE, INFO_SUBSCRIPTION_PAGE and PERSONAL_DATA_PAGE it formats a gateway URL from
	 * the app id, the package versionCode, the device id and the URL-encoded device id hash. For
	 * TERMS_CONDITION_PAGE it returns a fixed URL, and for any other key it returns "". Example:
	 * versionCode 42, deviceId "abc", source "menu" yields
	 * app_version=42&dev_id=abc&source=menu&hash=… A failed package lookup or encoding is
	 * swallowed and also leaves "".
	 */
	private String buildUrl()
	{
		String urlString = "";

		if (mLandingPage.equals("LOGIN_PAGE"))
		{
			try
			{
				// Recupero la versione dell'applicazione
				PackageInfo pInfo;

				pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				int versionApp = pInfo.versionCode;

				// Only the hash is URL-encoded; deviceId and source go in raw.
				urlString = String.format("https://login.service.example/apngateway/wi/dev.profile?app_id=%s&app_version=%s&dev_id=%s&hash=%s",
						"YOUR_APP_ID",
						"" + versionApp,
						RepubblicaApplication.getInstance().deviceId + (mSource != null ? "&source=" + mSource : ""),
						URLEncoder.encode(RepubblicaApplication.getInstance().deviceIdHash, "utf-8"));
			} catch (PackageManager.NameNotFoundException e)
			{
				/* no-op */
			} catch (UnsupportedEncodingException e)
			{
				/* no-op */
			}
		}
		else
			if (mLandingPage.equals("INFO_SUBSCRIPTION_PAGE"))
			{
				try
				{
					// Recupero la versione dell'applicazione
					PackageInfo pInfo;
					pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
					int versionApp = pInfo.versionCode;

					// Same parameters as the login branch but a different gateway path.
					urlString = String.format("https://login.service.example/apngateway/wi/info.abbonamento?app_id=%s&app_version=%s&dev_id=%s&hash=%s",
							"YOUR_APP_ID",
							"" + versionApp,
							RepubblicaApplication.getInstance().deviceId + (mSource != null ? "&source=" + mSource : ""),
							URLEncoder.encode(RepubblicaApplication.getInstance().deviceIdHash, "utf-8"));

				} catch (PackageManager.NameNotFoundException e)
				{
					/* no-op */
				}
				catch (UnsupportedEncodingException e)
				{
					/* no-op */
				}
			}
			else
				if (mLandingPage.equals("PERSONAL_DATA_PAGE"))
				{
					try
					{
						PackageInfo pInfo;
						pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
						int versionApp = pInfo.versionCode;
						urlString = String.format("https://login.service.example/apngateway/wi/dev.profile?app_id=%s&app_version=%s&dev_id=%s&hash=%s",
								"YOUR_APP_ID",
								"" + versionApp,
								RepubblicaApplication.getInstance().deviceId + (mSource != null ? "&source=" + mSource : ""),
								URLEncoder.encode(RepubblicaApplication.getInstance().deviceIdHash, "utf-8"));
					} catch (PackageManager.NameNotFoundException e)
					{
						/* no-op */
					} catch (UnsupportedEncodingException e)
					{
						/* no-op */
					}

				}
				else
					if (mLandingPage.equals("TERMS_CONDITION_PAGE"))
					{
						// Needs no version, device or source data, so there is no try block.
						urlString = "https://login.service.example/apngateway/mobile/terminiecondizioni.jsp?app_id=YOUR_TERMS_APP_ID";
					}

		return urlString;
	}
	
	/**
	 * Returns true when a history step was taken, letting the caller skip its own back handling;
	 * mWebView must already exist.
	 */
	public boolean goBackIfPossible()
	{
		if (mWebView.canGoBack())
		{
			mWebView.goBack();
			return true;
		}
		return false;
	}

	/**
	 * Returning true from shouldOverrideUrlLoading keeps the WebView from loading the URL; false
	 * lets it load normally.
	 */
	private class LoginWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{

			Log.e("URL", url);
			final RepubblicaBaseContainerActivity activity = (RepubblicaBaseContainerActivity) getActivity();
			boolean toReturn = false;

			// A close URL may carry trailing path segments; only the last one is checked. Example:
			// suffix "/x/L" splits into ["", "x", "L"] and logs a login, while a last segment "R"
			// logs a sign-up with the previous URL. The URL is then reduced to the bare close form
			// so the next branch handles it.
			if (url.startsWith("it.repubblica.m://profilo.close"))
			{
				String additionalParamsString = url.substring("it.repubblica.m://profilo.close".length());
				if(additionalParamsString.endsWith("/")) {
					additionalParamsString = additionalParamsString.substring(1);
				}
				final String[] params = additionalParamsString.split("/");
				if(params.length > 0) {
					if(params[params.length-1].equals("R")) {
						AnswersUtils.logSignUp(lastUrl);
					}
					if(params[params.length-1].equals("L")) {
						AnswersUtils.logLogin();
					}
				}
				url = "it.repubblica.m://profilo.close";
			}
			if (url.equals("it.repubblica.m://profilo.close"))
			{
				// The activity finishes whether the forced login succeeds or fails.
				activity.forceLogin(false, new LoginCallBackListner()
				{
					@Override
					public void onLoginSuccess()
					{
						activity.finish();
					}

					@Override
					public void onLoginFailed()
					{
						activity.finish();
					}
				});
				toReturn = true;

			}
			else
				if (url.equals("it.repubblica.m://close.popup"))
				{
					activity.finish();
					toReturn = true;
				}
				else
					if (url.equals("it.repubblica.m://close"))
					{
						activity.finish();
						toReturn = true;
					}
					else
						if (url.equals("it.repubblica.m://buy"))
						{
							activity.finish();
							toReturn = true;
						}
						else
							if(url.equals("it.repubblica.m://login")) {
								// Forces a login with no callback and leaves the current page
								// shown.
								activity.forceLogin(false, null);
								toReturn = true;
							} else
								if (url.equals("it.repubblica.m://refresh")) {
									// Forces a login, then reloads the originally built URL
									// instead of the page now shown.
									activity.forceLogin(false, null);
									mWebView.loadUrl(mFinalUrl);
									toReturn = true;
								} else

									if(url.contains("registrazione")) {
										WebTrekkUtils.trackAction(mContext,  WebTrekkUtils.signIn(mContext), WebTrekkUtils.getParametersWitnCK10AsLogged(mContext, null));
									}

			lastUrl = url;
			return toReturn;
		}
	}


}
