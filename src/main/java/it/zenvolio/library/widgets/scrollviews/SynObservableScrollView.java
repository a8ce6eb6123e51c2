/*
 * Forwards the vertical offset from every scroll change, and the start and end of each gesture, to
 * one optional Callbacks object; with none set, it acts as a plain ScrollView.
 */
package it.zenvolio.library.widgets.scrollviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position and the start and end of each touch to
 * its Callbacks.
 */
public class SynObservableScrollView extends ScrollView {

    private Callbacks mCallbacks;

    public SynObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            mCallbacks.onScrollChanged(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mCallbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                // A cancelled gesture is reported like a lifted finger, so a listener gets an end
                // when the gesture is cancelled as well.
                case MotionEvent.ACTION_CANCEL:
                    mCallbacks.onUpOrCancelMotionEvent();
                    break;
            }
        }
        // The callbacks fire before the scroll view handles the event, and the event is passed on
        // either way.
        return super.onTouchEvent(ev);
    }

    public interface Callbacks {
        void onScrollChanged(int scrollY);
        void onDownMotionEvent();
        void onUpOrCancelMotionEvent();
    }
}
