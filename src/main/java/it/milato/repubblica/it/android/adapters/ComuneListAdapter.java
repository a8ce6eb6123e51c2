package it.milato.repubblica.it.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.models.meteo.Comune;

import java.util.ArrayList;

/**
 * City suggestions of the weather search; each row shows the city name and, when known, its
 * province, e.g. "Roma (RM)", so cities with the same name can be told apart.
 */
public class ComuneListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<Comune> mItems;

    public ComuneListAdapter(Context pContext) {
        inflater = LayoutInflater.from(pContext);
        mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Null past the last suggestion: the search key picks the first suggestion, and there is none
     * when no city matches.
     */
    @Override
    public Comune getItem(int position) {
        return position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comune, parent, false);
        }

        Comune comune = mItems.get(position);

        TextView nomeComune = (TextView) convertView.findViewById(R.id.title);
        nomeComune.setText(TextUtils.isEmpty(comune.prv) ? comune.n : comune.n + " (" + comune.prv + ")");

        return convertView;
    }

    public void setItems(ArrayList<Comune> pItems) {
        mItems = pItems;
        notifyDataSetChanged();
    }
}
