/*
 * Shows the detail of one horoscope sign from an Item passed in the arguments: a title, an HTML
 * summary and six label/value rows. onCreate asks a KruxManager for a path for the referrer URL,
 * with this fragment as listener. onCreateView fills the views and records an opening action
 * through WebTrekkUtils with the item title. When onPathReceived fires, it logs Krux, Answers and
 * a second WebTrekk action using the section paths from the response.
 */
package it.milato.repubblica.it.android.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.OroscopoDetailActivity;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.models.rss.Item;
import it.zenvolio.library.fragments.SynBaseFragment;

public class OroscopoDetailFragment extends SynBaseFragment implements KruxManager.KruxListener {

    /**
     * Argument keys read back in onCreate; both are public so that callers can use the same names.
     */
    public static final String ARG_SEGNO_ZODIACALE = "segno_zodiacale_detail";
    public static final String ARG_REFERRER_URL = "segno_zodiacale_url";
    Item mItem = null;
    String mReferrerUrl = null;

    /**
     * Stores the item as Serializable and the referrer URL as a string. Both may be null.
     */
    public static OroscopoDetailFragment newInstance(Item pItem, String pReferrerUrl) {
        OroscopoDetailFragment fragment = new OroscopoDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SEGNO_ZODIACALE, pItem);
        args.putString(ARG_REFERRER_URL, pReferrerUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mItem = (Item) getArguments().getSerializable(ARG_SEGNO_ZODIACALE);
            mReferrerUrl = getArguments().getString(ARG_REFERRER_URL);
        }

        // One path request is issued per onCreate, before any view exists. mReferrerUrl is still
        // null if there were no arguments.
        final KruxManager kruxManager = new KruxManager(getActivity(), RepubblicaApplication.getInstance().getContainer().KruxConfig);
        kruxManager.setListener(this);
        kruxManager.getKruxUrl(mReferrerUrl);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_oroscopo, null);

        ((TextView) view.findViewById(R.id.title)).setText(mItem.title);
        ((TextView) view.findViewById(R.id.summary)).setText(Html.fromHtml(mItem.description));

        // Each detail row reuses a layout with shared label and value ids, so each lookup is
        // scoped to its row layout and not to the whole view.
        LinearLayout periodoLayout = (LinearLayout) view.findViewById(R.id.periodo);
        ((TextView) periodoLayout.findViewById(R.id.label)).setText(getString(R.string.period));
        ((TextView) periodoLayout.findViewById(R.id.value)).setText(mItem.periodo);

        LinearLayout elementoLayout = (LinearLayout) view.findViewById(R.id.elemento);
        ((TextView) elementoLayout.findViewById(R.id.label)).setText(getString(R.string.element));
        ((TextView) elementoLayout.findViewById(R.id.value)).setText(mItem.elemento);

        LinearLayout qualitaLayout = (LinearLayout) view.findViewById(R.id.qualita);
        ((TextView) qualitaLayout.findViewById(R.id.label)).setText(getString(R.string.quality));
        ((TextView) qualitaLayout.findViewById(R.id.value)).setText(mItem.qualita);

        LinearLayout pianetaLayout = (LinearLayout) view.findViewById(R.id.pianeta);
        ((TextView) pianetaLayout.findViewById(R.id.label)).setText(getString(R.string.planet));
        ((TextView) pianetaLayout.findViewById(R.id.value)).setText(mItem.pianeta);

        LinearLayout coloreLayout = (LinearLayout) view.findViewById(R.id.colore);
        ((TextView) coloreLayout.findViewById(R.id.label)).setText(getString(R.string.color));
        ((TextView) coloreLayout.findViewById(R.id.value)).setText(mItem.colore);

        LinearLayout pietraLayout = (LinearLayout) view.findViewById(R.id.pietra);
        ((TextView) pietraLayout.findViewById(R.id.label)).setText(getString(R.string.stone));
        ((TextView) pietraLayout.findViewById(R.id.value)).setText(mItem.pietra);

        // The first tracking call uses the item title and passes null for the sender.
        // onPathReceived tracks again using the section tracking path.
        WebTrekkUtils.trackAction(mContext, WebTrekkUtils.getAperturaSegnoZodiacale(mContext, WebTrekkUtils.Source.DIGITALE, mItem.title), WebTrekkUtils.getParametersWitnCK10AsLogged(mContext, null));

        return view;
    }

    @Override
    public void onPathReceived(KruxResponse response) {
        // Skipped when the fragment has no context or the response is null. For Answers, the
        // title's HTML is flattened to plain text, and the host activity is cast to
        // OroscopoDetailActivity to supply its analytics sender.
        if (mContext != null && response != null) {
            KruxUtils.trackDetailOroscopo(response.getSectionRawPath());
                AnswersUtils.logContentView(Html.fromHtml(mItem.title).toString(), AnswersUtils.AnswersContentType.OTHER, mReferrerUrl, response.getSectionRawPath());
                OroscopoDetailActivity mActivity = (OroscopoDetailActivity)getActivity();
                WebTrekkUtils.trackAction(mContext, WebTrekkUtils.getAperturaSegnoZodiacale(mContext, WebTrekkUtils.Source.DIGITALE, response.getSectionTrackingPath()), WebTrekkUtils.getParametersWitnCK10AsLogged(mContext, mActivity.mRepubblicaAnalyticsSender));
        }

    }

}
