package it.zenvolio.library.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose font can be set from a font file in the app's assets.
 */
public class SynTextView extends TextView {

    public SynTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomFont(Context context, String assetName) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), assetName));
    }
}
