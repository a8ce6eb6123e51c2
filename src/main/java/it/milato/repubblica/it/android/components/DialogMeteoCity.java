/*
 * Shows a dialog with a single text field where the user types a weather city; confirming posts a
 * MeteoSetDefaultEvent with the typed text on the event bus, while cancel only closes the dialog.
 * The constructor builds the dialog through init, and show displays it.
 */
package it.milato.repubblica.it.android.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.events.MeteoSetDefaultEvent;
import it.zenvolio.library.providers.SynBusProvider;

public class DialogMeteoCity {
    AlertDialog mAlertDialog;
    Context mContext;

    public DialogMeteoCity(Context pContext) {
        init(pContext);
    }

    public void init(Context pContext) {
        mContext = pContext;
        LayoutInflater li = LayoutInflater.from(pContext);
        View promptsView = li.inflate(R.layout.edittext_picker, null);

        // Declared final so that the positive-button listener can read the field when it is
        // clicked.
        final EditText editText = (EditText) promptsView.findViewById(R.id.edittext_et);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(pContext);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setNegativeButton(pContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(pContext.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // The text is sent exactly as typed, with no trimming or check, so
                                // an empty field posts an empty string.
                                SynBusProvider.getBus().post(new MeteoSetDefaultEvent(editText.getText().toString()));
                                dialog.cancel();
                            }
                        });

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.setTitle(pContext.getResources().getString(R.string.choose_meteo_city));
    }

    public void show() {
        mAlertDialog.show();
    }
}
