package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads what a screen shows, for the tests and the start (not part of the app). */
public final class Screen {

    private Screen() {
    }

    /** The view with the given id name in the app's resources, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return id == 0 ? null : (T) root.findViewById(id);
    }

    public static <T extends View> T find(Activity activity, String idName) {
        return find(activity.getWindow().getDecorView(), idName);
    }

    /** Every row of the list as the adapter draws it: the texts of its shown text views, joined by " | ". */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list == null ? null : list.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                rows.add(text(adapter.getView(i, null, list)));
            }
        }
        return rows;
    }

    /** Every page of the pager as its adapter draws it (its texts, joined by " | "), shown or not. */
    public static List<String> pages(ViewPager pager) {
        List<String> pages = new ArrayList<>();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            FrameLayout scratch = new FrameLayout(pager.getContext());
            Object page = adapter.instantiateItem(scratch, i);
            pages.add(text(page instanceof View ? (View) page : scratch));
        }
        return pages;
    }

    /** The texts of the shown text views under the view, in layout order, joined by " | ". */
    public static String text(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        StringBuilder joined = new StringBuilder();
        for (String text : texts) {
            joined.append(joined.length() == 0 ? "" : " | ").append(text);
        }
        return joined.toString();
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** What the screen shows: its action bar, its main list (or text) and the drawer's lists. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        View bar = activity.getActionBar() != null ? activity.getActionBar().getCustomView() : null;
        out.append("screen: ").append(activity.getClass().getSimpleName()).append('\n');
        out.append("title: ").append(bar != null ? text(bar) : String.valueOf(activity.getTitle())).append('\n');
        for (int section = 1; section <= 3; section++) {
            TextView header = find(activity, "item" + section + "_tv");
            if (header != null) {
                out.append("drawer: ").append(header.getText()).append('\n');
                for (String row : rows(Screen.<AdapterView<?>>find(activity, "item" + section + "_list"))) {
                    out.append("  ").append(row).append('\n');
                }
            }
        }
        ViewGroup content = find(activity, "content_frame");
        AdapterView<?> list = find(activity, "list");
        if (list != null) {
            for (String row : rows(list)) {
                out.append("row: ").append(row).append('\n');
            }
        } else if (content != null) {
            out.append("content: ").append(text(content)).append('\n');
        }
        return out.toString();
    }

    /** Draws the window into a PNG file (real pixels under Robolectric's native graphics). */
    public static void savePng(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
