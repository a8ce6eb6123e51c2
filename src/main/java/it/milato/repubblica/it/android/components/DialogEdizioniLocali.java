/*
 * Shows a picker dialog of local editions built from a list of Service items and announces the
 * user's choice on the event bus. The constructor runs init, which inflates the picker layout,
 * wires the list to an inner adapter and builds the AlertDialog; show then displays it. Tapping a
 * row posts an EdizioneLocaleSetDefaultEvent carrying that Service and closes the dialog, while
 * the cancel button just closes it. The adapter reads the same list held in mDataListItems, so the
 * rows and the click positions refer to one collection.
 */
package it.milato.repubblica.it.android.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.events.EdizioneLocaleSetDefaultEvent;
import it.milato.repubblica.it.android.models.config.Service;
import it.zenvolio.library.providers.SynBusProvider;

import java.util.ArrayList;

public class DialogEdizioniLocali implements AdapterView.OnItemClickListener {
    AlertDialog mAlertDialog;
    Context mContext;
    /**
     * Holds the list passed to init by reference rather than as a copy; the adapter's count and
     * items and the click handler all index into it.
     */
    ArrayList<Service> mDataListItems = new ArrayList<>();
    RelativeLayout mNoDataFound;

    public DialogEdizioniLocali(Context pContext, ArrayList<Service> pDataListItems) {
        init(pContext, pDataListItems);
    }

    public void init(Context pContext, ArrayList<Service> pDataListItems) {
        mContext = pContext;

        mDataListItems = pDataListItems;

        LayoutInflater li = LayoutInflater.from(pContext);
        View promptsView = li.inflate(R.layout.generic_picker, null);

        ListView genericList = (ListView) promptsView.findViewById(R.id.genericList);
        mNoDataFound = (RelativeLayout) promptsView.findViewById(R.id.no_data_found);

        // An empty list shows the no-data panel in place of the list, and no adapter or click
        // listener is attached, so onItemClick cannot fire in that case.
        if (mDataListItems != null && mDataListItems.size() == 0) {
            mNoDataFound.setVisibility(View.VISIBLE);
            genericList.setVisibility(View.GONE);
        }

        else {
            genericList.setAdapter(new GenericPickerAdapter(pContext));
            genericList.setOnItemClickListener(this);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(pContext);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setNegativeButton(pContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // The title is set on the created dialog rather than on the builder; nothing appears until
        // show is called.
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.setTitle(pContext.getResources().getString(R.string.choose_edizione_locale));
    }

    public void show() {
        mAlertDialog.show();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the ListView and matches the adapter's index into mDataListItems, so
        // the posted Service is the one shown in the tapped row.
        SynBusProvider.getBus().post(new EdizioneLocaleSetDefaultEvent(mDataListItems.get(position)));
        mAlertDialog.dismiss();
    }

    private class GenericPickerAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public GenericPickerAdapter(Context pContext) {
            inflater = LayoutInflater.from(pContext);
        }

        @Override
        public int getCount() {
            return mDataListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Service item = (Service) getItem(position);

            ViewHolder holder;
            // A recycled row reuses the views stored in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.standard_picker_row, parent, false);
                holder.txtStandardText = (TextView) convertView.findViewById(R.id.text);
                holder.isDefaultImage = (ImageView) convertView.findViewById(R.id.isDefaultImage);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtStandardText.setText(item.section);

            // Both branches set the typeface because a recycled row may still be bold from the
            // default item it showed before.
            if (item.isDefault)
                holder.txtStandardText.setTypeface(null, Typeface.BOLD);
            else
                holder.txtStandardText.setTypeface(null, Typeface.NORMAL);

            return convertView;
        }

        class ViewHolder {
            TextView txtStandardText;
            ImageView isDefaultImage;
        }
    }
}
