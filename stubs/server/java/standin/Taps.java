package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * What a user does on the app's screens, for the tests (not part of the app): starting it from the
 * launcher, tapping a drawer row or a list row, then the screen the app starts for that tap.
 */
public final class Taps {

    private Taps() {
    }

    /** Starts the app from the launcher. */
    public static Activity launch() throws Exception {
        AndroidHost.bindDeclaredServices();
        return AndroidHost.start(AndroidHost.launcherIntent()).get();
    }

    /** Taps the drawer row with the label, once the drawer shows it; returns the screen the app starts. */
    public static <T extends Activity> T drawer(final Activity activity, final String label) throws Exception {
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawerList(activity, label) != null;
            }
        }, 30000);
        AdapterView<?> list = drawerList(activity, label);
        if (list == null) {
            throw new AssertionError("no drawer item " + label);
        }
        click(list, Screen.rows(list).indexOf(label));
        return started(activity);
    }

    /** Taps the first row of the screen's list that shows the text, once shown; returns the screen the app starts, or null. */
    public static <T extends Activity> T row(Activity activity, String text) throws Exception {
        List<String> rows = rowsOnceShown(activity, text);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                click(Screen.<AdapterView<?>>find(activity, "list"), i);
                return started(activity);
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** Starts the screen the activity last asked for, or returns null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : (T) AndroidHost.start(next).get();
    }

    /** Runs the main looper until the screen's list shows a row with the text; returns the rows then shown. */
    public static List<String> rowsOnceShown(final Activity activity, final String text) throws Exception {
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.rows(Screen.<AdapterView<?>>find(activity, "list")).toString().contains(text);
            }
        }, 30000);
        return Screen.rows(Screen.<AdapterView<?>>find(activity, "list"));
    }

    private static AdapterView<?> drawerList(Activity activity, String label) {
        for (int section = 1; section <= 3; section++) {
            AdapterView<?> list = Screen.find(activity, "item" + section + "_list");
            if (list != null && Screen.rows(list).contains(label)) {
                return list;
            }
        }
        return null;
    }

    private static void click(AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }
}
