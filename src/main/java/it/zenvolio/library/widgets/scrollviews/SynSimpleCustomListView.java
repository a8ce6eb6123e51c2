package it.zenvolio.library.widgets.scrollviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The library's list view, declared in layouts; it behaves as a plain ListView.
 */
public class SynSimpleCustomListView extends ListView {

    public SynSimpleCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
