/*
 * Shows a picker of the twelve zodiac signs, marks in bold the sign saved in shared preferences,
 * and posts an OroscopoSetDefaultEvent with the tapped sign on the event bus before closing. init
 * reads the saved sign, attaches an inner adapter over the fixed segni array and builds the
 * AlertDialog; show displays it. Both the display and the click handler index into segni, so the
 * array order is the order of the rows and decides which name is posted.
 */
package it.milato.repubblica.it.android.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import it.milato.repubblica.it.android.events.OroscopoSetDefaultEvent;
import it.zenvolio.library.providers.SynBusProvider;

public class DialogOroscopo implements AdapterView.OnItemClickListener {
    AlertDialog mAlertDialog;
    Context mContext;

    /**
     * Each string is at once the row label, the value sent in the event and the value compared
     * with the stored preference, so its spelling must match what is saved.
     */
    private String[] segni = {"Ariete", "Toro", "Gemelli", "Cancro", "Leone", "Vergine", "Bilancia", "Scorpione", "Sagittario", "Capricorno", "Acquario", "Pesci"};

    RelativeLayout mNoDataFound;
    /**
     * Read once in init, so the bold row reflects the preference as it was at construction, not
     * any later change.
     */
    private String defaultSegno;

    public DialogOroscopo(Context pContext) {
        init(pContext);
    }

    public void init(Context pContext) {
        mContext = pContext;
        LayoutInflater li = LayoutInflater.from(pContext);
        View promptsView = li.inflate(R.layout.generic_picker, null);

        ListView genericList = (ListView) promptsView.findViewById(R.id.genericList);

        SharedPreferences settings = mContext.getSharedPreferences("OROSCOPO_PREF", Context.MODE_PRIVATE);
        // When nothing is stored, the fallback "Ariete" makes the first row appear bold.
        defaultSegno = settings.getString("segno_zodiacale", "Ariete");

        genericList.setAdapter(new GenericPickerAdapter(pContext));
        genericList.setOnItemClickListener(this);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(pContext);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setNegativeButton(pContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.setTitle(pContext.getResources().getString(R.string.choose_oroscopo));
    }

    public void show() {
        mAlertDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes segni directly; for example, tapping the third row posts "Gemelli".
        SynBusProvider.getBus().post(new OroscopoSetDefaultEvent(segni[position]));
        mAlertDialog.dismiss();
    }

    private class GenericPickerAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public GenericPickerAdapter(Context pContext) {
            inflater = LayoutInflater.from(pContext);
        }

        @Override
        public int getCount() {
            return segni.length;
        }

        @Override
        public Object getItem(int position) {
            return segni[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the views kept in its tag, so the lookups happen only on first
            // inflation.
            ViewHolder holder;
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

            holder.txtStandardText.setText(segni[position]);

            // The comparison is exact and case-sensitive; both branches set the typeface because a
            // recycled row may carry the previous row's bold style.
            if (defaultSegno != null && defaultSegno.equals(segni[position]))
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
