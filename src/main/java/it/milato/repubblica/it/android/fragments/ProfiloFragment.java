/*
 * Shows the user profile menu. Each button starts an activity: most open ProfiloWebActivity with a
 * page key under the "landing_url" extra, and the privacy button opens a web page in an external
 * app. onResume reads the UserProfile from the application every time the fragment returns to the
 * foreground, then shows either the profile id or a login button. Because of this, coming back
 * from the login page refreshes the header without rebuilding the view.
 */
package it.milato.repubblica.it.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.ProfiloWebActivity;
import it.milato.repubblica.it.android.activities.SavedDetailListActivity;
import it.milato.repubblica.it.android.activities.SettingsActivity;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.profile.UserProfile;
import it.zenvolio.library.fragments.SynBaseFragment;

/**
 * Fragment profilo utente
 */
public class ProfiloFragment extends SynBaseFragment {

    /**
     * Kept so that onResume can look up views after onCreateView has returned.
     */
    private View mView;

    /**
     * Takes no arguments; all state is read from the application in onResume.
     */
    public static ProfiloFragment newInstance() {
        ProfiloFragment fragment = new ProfiloFragment();
        return fragment;
    }

    public ProfiloFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_profilo, null);

        mView.findViewById(R.id.info_subscription_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra holds a page key string such as "INFO_SUBSCRIPTION_PAGE", not a URL.
                // The other web buttons differ only in this key.
                Intent i = new Intent(mContext, ProfiloWebActivity.class);
                i.putExtra("landing_url", "INFO_SUBSCRIPTION_PAGE");
                startActivity(i);
            }
        });

        mView.findViewById(R.id.settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, SettingsActivity.class);
                startActivity(i);
            }
        });

        mView.findViewById(R.id.personal_data_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ProfiloWebActivity.class);
                i.putExtra("landing_url", "PERSONAL_DATA_PAGE");
                startActivity(i);
            }
        });

        mView.findViewById(R.id.terms_cond_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ProfiloWebActivity.class);
                i.putExtra("landing_url", "TERMS_CONDITION_PAGE");
                startActivity(i);
            }
        });

        mView.findViewById(R.id.privacy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ACTION_VIEW intent with an https URI, so the page opens in whatever app
                // handles web links and not inside ProfiloWebActivity.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://priv-policy.imrworldwide.com/priv/mobile/it/it/optout.html"));
                startActivity(browserIntent);
            }
        });

        mView.findViewById(R.id.saved_article_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, SavedDetailListActivity.class);
                startActivity(i);
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user counts as logged in only when both the application's profile and its inner
        // profile are non-null. In that case profile_id is shown in place of the login button.
        UserProfile userProfile = RepubblicaApplication.getInstance().getUserProfile();
        if (userProfile != null && userProfile.profile != null) {
            ((TextView)mView.findViewById(R.id.user_tv)).setText(userProfile.profile.profile_id);
            mView.findViewById(R.id.login_btn).setVisibility(View.GONE);
            mView.findViewById(R.id.user_tv).setVisibility(View.VISIBLE);
        } else {
            // The login listener is set only in the logged-out branch, and it is set again on
            // every resume while the user stays logged out.
            mView.findViewById(R.id.login_btn).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.user_tv).setVisibility(View.GONE);

            //se l'utente non e loggato viene mandato alla pagina di login
            mView.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, ProfiloWebActivity.class);
                    i.putExtra("landing_url", "LOGIN_PAGE");
                    startActivity(i);
                }
            });
        }
    }
}
