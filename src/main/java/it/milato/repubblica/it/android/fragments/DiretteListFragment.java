/*
 * Shows the parent list screen with a header naming the day whose live items are listed. The day
 * comes from the arguments bundle, or is the current time when there are no arguments. Tapping the
 * header opens a DatePickerFragment, whose DateChosenEvent comes back through dateChosen and
 * rewrites the header text.
 */
package it.milato.repubblica.it.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.events.DateChosenEvent;
import it.milato.repubblica.it.android.models.display.ArticleList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiretteListFragment extends HomeFragment {

    private static final String ARG_DiretteListFragment_SelectedDate = "ARG_DiretteListFragment_SelectedDate";

    private View mCustomView;

    private @Nullable Calendar mSelectedDate;

    /**
     * The date may be null; onCreate then stores null, and the header gets neither a click handler
     * nor any text.
     */
    public static DiretteListFragment newInstance(@NotNull RepubblicaContext.Where repubblicaWhere, @NotNull ArticleList pArticleList, @Nullable Calendar selectedDate) {
        DiretteListFragment fragment = new DiretteListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DiretteListFragment_SelectedDate, selectedDate);
        args.putSerializable("HomeFragment.articleList", pArticleList);
        args.putSerializable("HomeFragment.repubblicaWhere", repubblicaWhere);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSelectedDate = (Calendar) getArguments().getSerializable(ARG_DiretteListFragment_SelectedDate);
        } else {
            // The current time is used only when there are no arguments at all; a bundle holding a
            // null date leaves mSelectedDate null.
            mSelectedDate = Calendar.getInstance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the parent's root view to be a LinearLayout; index 0 then puts the
        // header first.
        LinearLayout view = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        mCustomView = inflater.inflate(R.layout.header_dirette_list_frame, null);
        view.addView(mCustomView, 0);

        if(mSelectedDate!=null) {
            view.findViewById(R.id.dirette_list_button_container).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker starts on the date shown in the header, and it is added
                            // through the child fragment manager under a fixed tag.
                            DatePickerFragment.newInstance(mSelectedDate).show(getChildFragmentManager(), "DiretteListActivity.fragments.datePicker");
                        }
                    }
            );
            updateDateUI(mSelectedDate);
        }

        return view;
    }

    @Subscribe
    public void dateChosen(DateChosenEvent pDateChosenEvent) {
        // Storing the new date means the next tap opens the picker on it.
        mSelectedDate = pDateChosenEvent.calendar;
        updateDateUI(mSelectedDate);
    }

    void updateDateUI(Calendar date){
        // Prints the full weekday, the day without padding, the full month and a four-digit year
        // in the device's default locale, after the "Dirette di " prefix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy");
        ((TextView)mCustomView.findViewById(R.id.dirette_list_text)).setText("Dirette di "+dateFormat.format(new Date(date.getTimeInMillis())));
    }
}
