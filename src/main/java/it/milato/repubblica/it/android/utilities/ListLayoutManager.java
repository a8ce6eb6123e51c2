/*
 * Sizes a ListView to the summed measured height of all its rows, or collapses it to zero, either
 * at once or with an animation. setListViewToggle picks between the two from the current height.
 * The overloads of setListViewHeightBasedOnChildren default minSize to 0 and animate to false.
 * Every animated change goes through animateHeightChange, which interpolates the layout height
 * from the current height to the target.
 */
package it.milato.repubblica.it.android.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ListLayoutManager {

    /**
     * A list that has not been laid out yet reports height 0, so the first toggle expands it.
     */
    public static void setListViewToggle(ListView listView) {

        if (listView.getHeight() > 0)
            closeListView(listView);
        else
            setListViewHeightBasedOnChildren(listView);
    }


    public static void setListViewHeightBasedOnChildren(ListView listView) {
        setListViewHeightBasedOnChildren(listView, 0);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView, boolean animate) {
        setListViewHeightBasedOnChildren(listView, 0, animate);
    }


    public static void setListViewHeightBasedOnChildren(ListView listView, int minSize) {
        setListViewHeightBasedOnChildren(listView, minSize, false);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView, int minSize, boolean animate) {

        ArrayList<String> list = new ArrayList<String>();
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        totalHeight += listView.getPaddingTop();
        totalHeight += listView.getPaddingBottom();

        int viewCells = listAdapter.getCount();
        for (int i = 0; i < viewCells; i++) {
            View cellView;

            // Each row is built fresh with no convertView, so the cost of a call grows with the
            // item count.
            cellView = listAdapter.getView(i, null, listView);


            // UNSPECIFIED in both directions lets each row report its natural height,
            // unconstrained by the list's width.
            cellView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );

            // minSize is a floor for each row: with minSize 48, rows measuring 30 and 60 add 48
            // and 60.
            totalHeight += Math.max(cellView.getMeasuredHeight(), minSize);

        }


        // There is one divider between each pair of rows; with an empty adapter no divider is
        // added to the padding.
        totalHeight += (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));


        if (animate) {
            animateHeightChange(listView, totalHeight);
        } else {
            listView.getLayoutParams().height = totalHeight;
            listView.requestLayout();
        }
    }


    /**
     * This form always animates, while the two-argument form can set height 0 directly.
     */
    public static void closeListView(ListView listView) {
        animateHeightChange(listView, 0);
    }

    public static void closeListView(ListView listView, boolean animate) {

        if (animate)
            animateHeightChange(listView, 0);
        else {
            listView.getLayoutParams().height = 0;
            listView.requestLayout();
        }
    }

    private static void animateHeightChange(final ListView listView, final int finalHeight) {

        final ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Starting from the actual height, not the layout value, lets a change begun mid-animation
        // continue from where the list currently is.
        final int initHeight = listView.getHeight();


        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs from 0 to 1: going from 200 px to 0, at 0.25 the height is
                // 200 + (int)(-200 * 0.25) = 150.
                listView.getLayoutParams().height = initHeight +
                        (int) ((finalHeight - initHeight) * interpolatedTime);

                listView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Set its duration at 1dp per millisecond
        int duration = (int) (Math.abs(finalHeight - initHeight) /
                listView.getContext().getResources().
                        getDisplayMetrics().density);

        // Example: a 300 px change at density 2.0 gives 150 ms, and no change in height gives a
        // duration of 0.
        a.setDuration(duration);
        listView.startAnimation(a);
        // This hands back the same params object the animation edits, which also asks for a new
        // layout.
        listView.setLayoutParams(params);
    }
}
