package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The part of Android that Robolectric leaves to its caller, for the tests and the start (not part
 * of the app): the system's binding of the app's declared services, and the passing of time on
 * the main looper while the app's background requests run.
 */
public final class AndroidHost {

    private AndroidHost() {
    }

    /**
     * What a new process would not have: drops the given static fields ("package.Class.field") and
     * every subscriber and producer left on the app's event bus.
     */
    public static void newProcess(String... staticFields) {
        try {
            for (String name : staticFields) {
                int dot = name.lastIndexOf('.');
                Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
                field.setAccessible(true);
                field.set(null, null);
            }
            Object bus = Class.forName("it.zenvolio.library.providers.SynBusProvider").getMethod("getBus").invoke(null);
            for (String map : new String[] {"handlersByType", "producersByType"}) {
                Field field = bus.getClass().getDeclaredField(map);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(bus)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates each service the manifest declares, as the system would on its first bind, and hands its binder to bindService. */
    public static void bindDeclaredServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
            Service service = Robolectric.buildService(type).create().get();
            Intent intent = new Intent(app, type);
            IBinder binder = service.onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, info.name), binder);
            }
        }
    }

    /** The intent the launcher fires: the manifest's MAIN/LAUNCHER activity. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the activity the intent names, as the system would: created, started, resumed and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper for the given time, letting background threads work meanwhile. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is up; returns whether it holds. */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** The intent as the system delivers it: aimed at the app's activity whose manifest intent filter matches it (fails when none does). */
    public static Intent resolve(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo match = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (match == null) {
            throw new IllegalStateException("no activity of the manifest takes " + intent);
        }
        return new Intent(intent).setClassName(match.activityInfo.packageName, match.activityInfo.name);
    }
}
