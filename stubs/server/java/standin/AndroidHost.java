package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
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
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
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

    /** The activity on the screen: the system pauses and stops it when another one starts. */
    private static ActivityController<?> shown;
    /** The activities started through start(), the one on the screen first. */
    private static final Deque<ActivityController<?>> backStack = new ArrayDeque<>();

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

    /**
     * The process ends: its screen stops with it, so its pending answers reach no one. Called when
     * a test ends, while the application is still the one its request threads find.
     */
    public static void endProcess() {
        stopShown();
        shown = null;
        backStack.clear();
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

    /**
     * Starts the activity the intent names, as the system would: the one on the screen is paused and
     * stopped, the new one created, started, resumed and shown. With CLEAR_TOP, the activities above
     * one of that class in the back stack close first (and that one too, without SINGLE_TOP); with
     * SINGLE_TOP, one of that class on the screen gets the intent instead: paused, handed it through
     * onNewIntent and resumed.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && inBackStack(type)) {
            while (shown.get().getClass() != type || gone(shown)) {
                closeShown();
            }
            if (!singleTop) {
                closeShown();
            }
        }
        if (singleTop && shown != null && shown.get().getClass() == type && !gone(shown)) {
            ActivityController<T> top = (ActivityController<T>) shown;
            Lifecycle.State state = state(top);
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                top.pause();
            } else if (!state.isAtLeast(Lifecycle.State.STARTED)) {
                top.restart();
            }
            return top.newIntent(intent).resume();
        }
        stopShown();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown = controller;
        backStack.push(controller);
        return controller;
    }

    private static boolean inBackStack(Class<?> type) {
        for (ActivityController<?> controller : backStack) {
            if (controller.get().getClass() == type && !gone(controller)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the activity has finished, or a test has destroyed it through its controller. */
    private static boolean gone(ActivityController<?> controller) {
        return controller.get().isFinishing() || controller.get().isDestroyed();
    }

    /** The back key: the activity on the screen closes and the one under it comes back; returns that one. */
    public static Activity back() {
        closeShown();
        if (shown == null) {
            return null;
        }
        shown.restart().resume();
        return shown.get();
    }

    /** The activity on the screen closes; the one under it is shown, still stopped. */
    private static void closeShown() {
        stopShown();
        ActivityController<?> closing = backStack.pop();
        if (!closing.get().isDestroyed()) {
            closing.destroy();
        }
        shown = backStack.peek();
    }

    /** Pauses and stops the activity on the screen, as far as it is not paused or stopped already. */
    private static void stopShown() {
        if (shown == null) {
            return;
        }
        Lifecycle.State state = state(shown);
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            shown.pause();
        }
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            shown.stop();
        }
    }

    /** Where the activity is in its lifecycle (one that does not tell counts as resumed). */
    private static Lifecycle.State state(ActivityController<?> controller) {
        return controller.get() instanceof LifecycleOwner
                ? ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState() : Lifecycle.State.RESUMED;
    }

    /**
     * Runs the main looper for the given time, letting background threads work meanwhile; the
     * looper's clock moves with real time, so delayed tasks come due as on a device.
     */
    public static void idle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        }, millis);
    }

    /** Runs the main looper until the condition holds or the time is up; returns whether it holds. */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long last = System.currentTimeMillis();
        long end = last + timeoutMillis;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        return true;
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
