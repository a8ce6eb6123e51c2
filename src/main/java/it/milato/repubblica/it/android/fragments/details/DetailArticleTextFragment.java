/*
 * Shows an article's HTML body as styled text with tappable links, and resizes it on bus events.
 * onCreateView sanitises the argument text, trims trailing spaces and then trailing "<br />" tags,
 * and renders the rest with Html.fromHtml. While resumed it gets two kinds of size event: one
 * steps the current size by 5 pixels, the other sets the size to the base size from the layout
 * plus a given amount.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.events.TextSizeChangedEvent;
import it.milato.repubblica.it.android.events.TextSizeChangedEventValue;
import it.milato.repubblica.it.android.utilities.HTMLSanitiser;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;

public class DetailArticleTextFragment extends SynBaseFragment {

    private static final String ARG_Text = "text";
    /**
     * Matched literally, so a break written as "<br>" or "<br/>" is not trimmed.
     */
    private static final String BRTAG = "<br />";

    public static DetailArticleTextFragment newInstance(String text) {
        DetailArticleTextFragment fragment = new DetailArticleTextFragment();

        Bundle args = new Bundle();
        args.putString(ARG_Text, text);
        fragment.setArguments(args);
        return fragment;
    }

    // Constructor
    public DetailArticleTextFragment() {
        // Required empty public constructor
    }

    private String mText;
    /**
     * Text size in pixels from the inflated layout, captured once in onCreateView; the absolute
     * size event works from it.
     */
    private float mTextSizeBase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mText = getArguments().getString(ARG_Text);
        }
    }

    private TextView mTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_article_text, null);

        mTextView = (TextView) view.findViewById(R.id.article_tv);
        // Needed for links in the rendered HTML to respond to taps.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextSizeBase = mTextView.getTextSize();

        String string = mText;

        // The second argument is passed as true; what it changes is up to HTMLSanitiser.
        string = HTMLSanitiser.stripInvalidMarkup(string, true);

        // Removing ending spaces and breaks
        //

        while(string.endsWith(" ")) {
            // Drops one trailing space on each pass.
            string = string.substring(0, string.length() - 1);
        }

        // Spaces are trimmed first and breaks second, each only once: "text<br /> " loses the
        // space and then the break, but "text <br />" keeps the space that is left before the
        // removed break.
        while(string.endsWith(BRTAG)) {
            string = string.substring(0, string.length() - BRTAG.length());
        }
        
        mTextView.setText(Html.fromHtml(string));

        return view;
    }

    @Subscribe
    public void textsizeChanged(TextSizeChangedEvent event) {
        float size = mTextView.getTextSize();
        if (event.increase) {
            size += 5;
        } else {
            size -= 5;
        }

        // getTextSize gives pixels, so the stepped size is set in pixels too, for example 40 px to
        // 45 px.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Subscribe
    public void textsizeChangedValue(TextSizeChangedEventValue event) {
        // Starts from the base size, not the current one, so a base of 40 px and an increaseValue
        // of 10 give 50 px whatever earlier steps did.
        float size = mTextSizeBase;
        size += event.increaseValue;

        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed; mTextView exists by then.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        SynBusProvider.getBus().unregister(this);

        super.onPause();
    }
}
