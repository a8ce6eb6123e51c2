/*
 * The horoscope article and its service arrive as Serializable arguments. onCreate reads them,
 * looks up the preferred sign in shared preferences and builds a reordered copy of the signs in
 * mSegni. onCreateView hands that copy to the adapter, and onItemClick uses it to turn a tapped
 * position back into a sign. Both depend on the same list, so its order decides what each row
 * opens.
 */
package it.milato.repubblica.it.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.OroscopoDetailActivity;
import it.milato.repubblica.it.android.adapters.OroscopoListAdapter;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.rss.Item;
import it.zenvolio.library.fragments.SynBaseFragment;

import java.util.ArrayList;

/**
 * List of the twelve zodiac signs carried by the horoscope article, the sign chosen in the
 * settings (DialogOroscopo, default "Ariete") first; a tap opens the sign in
 * OroscopoDetailActivity.
 */
public class OroscopoListFragment extends SynBaseFragment implements AdapterView.OnItemClickListener {

    private static final String ARG_Article = "OroscopoListFragment.article";
    private static final String ARG_Service = "OroscopoListFragment.service";

    private Article mArticle;
    private Service mService;
    private ArrayList<Item> mSegni;

    public static OroscopoListFragment newInstance(Article firstArticle, Service oroscopoService) {
        OroscopoListFragment fragment = new OroscopoListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Article, firstArticle);
        args.putSerializable(ARG_Service, oroscopoService);
        fragment.setArguments(args);
        return fragment;
    }

    public OroscopoListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArticle = (Article) getArguments().getSerializable(ARG_Article);
            mService = (Service) getArguments().getSerializable(ARG_Service);
        }
        // mArticle must have come through newInstance, because the next lines read its signs
        // without a null check.
        String segnoPreferito = mContext.getSharedPreferences("OROSCOPO_PREF", Context.MODE_PRIVATE).getString("segno_zodiacale", "Ariete");
        // The copy is reordered, so the article's own list keeps its order. Iterating the original
        // while changing the copy avoids a ConcurrentModificationException.
        mSegni = new ArrayList<>(mArticle.segniZodiacali);
        for (Item segno : mArticle.segniZodiacali) {
            // A match is moved to the front. With "Leone" saved and signs Ariete, Toro, ...,
            // Leone, the list becomes Leone, Ariete, Toro, ..., with the rest in their old order.
            // When no title matches, the copy is left as it was.
            if (segnoPreferito.equals(segno.title)) {
                mSegni.remove(segno);
                mSegni.add(0, segno);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oroscopo_list, null);

        ListView list = (ListView) view.findViewById(R.id.list);
        OroscopoListAdapter adapter = new OroscopoListAdapter(mContext);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        adapter.setItems(mSegni);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mSegni directly because the adapter was given that same reordered
        // list.
        Intent intent = new Intent(mContext, OroscopoDetailActivity.class);
        // The sign is sent as a Serializable under the key OroscopoDetailActivity reads; the
        // section name becomes the detail screen's title.
        intent.putExtra(OroscopoDetailActivity.ARG_SEGNO_ZODIACALE, mSegni.get(position));
        intent.putExtra(OroscopoDetailActivity.ARG_TITOLO, mService.section);
        // Analytics extras: the sender code is derived from the service by WebTrekkUtils, and the
        // section is the fixed label "OROSCOPO".
        intent.putExtra("analytics_sender", WebTrekkUtils.getSectionCode(mService));
        intent.putExtra("analytics_section", "OROSCOPO");
        startActivity(intent);
    }
}
