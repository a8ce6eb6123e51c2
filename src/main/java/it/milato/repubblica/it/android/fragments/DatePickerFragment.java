/*
 * Shows a date picker dialog preset to the date given to newInstance, or to today when none is
 * given, and turns the user's choice into a DateChosenEvent posted on the shared bus. Subscribers
 * then receive the chosen date as a Calendar.
 */
package it.milato.repubblica.it.android.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import it.milato.repubblica.it.android.events.DateChosenEvent;
import it.zenvolio.library.providers.SynBusProvider;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NotNull;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String ARG_Date = "selectedDate";

    public static DatePickerFragment newInstance(Calendar selectedDate) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Date, selectedDate);
        fragment.setArguments(args);
        return fragment;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar selectedDate = null;

        if (getArguments() != null)
            selectedDate = (Calendar) getArguments().getSerializable(ARG_Date);

        DatePickerDialog dialog;
        if(selectedDate!=null){
            // Calendar.MONTH is zero-based, as the dialog's month argument is, so the value passes
            // through unshifted.
            dialog = new DatePickerDialog(getActivity(), this, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        } else {
            // No date given: start the picker on today
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month stays zero-based here as well: picking March arrives as 2 and builds March.
        // The hour, minute and second fields are zero, so the event carries midnight of that day
        // in the default time zone.
        Calendar cal = new GregorianCalendar(year,month,day);
        SynBusProvider.getBus().post(new DateChosenEvent(cal));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus registration lasts only while the dialog is resumed; onPause removes it before
        // calling the parent's pause.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        SynBusProvider.getBus().unregister(this);
        super.onPause();
    }
}
