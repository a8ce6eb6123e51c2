package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A user's taps, for the tests (not part of the app): a drawer item or a row of the main list,
 * once it is shown; each returns the screen the app then starts, started as the system would.
 */
public final class Taps {

    private Taps() {
    }

    /** Taps the drawer item (in any of the drawer's three lists) and starts the screen the app asks for. */
    public static <T extends Activity> T drawerItem(final Activity activity, final String item) throws Exception {
        for (int section = 1; section <= 3; section++) {
            final AdapterView<?> drawer = Screen.find(activity, "item" + section + "_list");
            AndroidHost.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return drawer.getAdapter() != null && drawer.getAdapter().getCount() > 0;
                }
            }, 30000);
            int position = Screen.rows(drawer).indexOf(item);
            if (position >= 0) {
                return click(activity, drawer, position);
            }
        }
        throw new AssertionError("no drawer item " + item);
    }

    /** Taps the first row of the main list whose texts start with the given text, once shown, and starts the screen the app asks for. */
    public static <T extends Activity> T row(Activity activity, String text) throws Exception {
        List<String> rows = rowsOnceShown(activity, text);
        for (int position = 0; position < rows.size(); position++) {
            if (rows.get(position).startsWith(text)) {
                return click(activity, Screen.<AdapterView<?>>find(activity, "list"), position);
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** The rows of the main list once one of them holds the text (or as they are when the time is up). */
    public static List<String> rowsOnceShown(final Activity activity, final String text) throws Exception {
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.rows(Screen.<AdapterView<?>>find(activity, "list")).toString().contains(text);
            }
        }, 30000);
        return Screen.rows(Screen.<AdapterView<?>>find(activity, "list"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T click(Activity activity, AdapterView<?> list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the tap started nothing");
        }
        return (T) AndroidHost.start(next).get();
    }
}
