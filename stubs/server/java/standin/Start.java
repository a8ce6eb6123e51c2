package standin;

import android.app.Activity;
import android.widget.AdapterView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app as Android would under Robolectric, its host here. Starts the
 * stand-in server, fires the manifest's LAUNCHER intent, runs the main looper until the home list
 * is loaded, prints what the screen shows and saves it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer.shared();
        try {
            final Activity activity = Taps.launch();
            AndroidHost.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    AdapterView<?> list = Screen.find(activity, "list");
                    return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
                }
            }, 20000);
            AndroidHost.idle(5000);
            System.out.println(Screen.describe(activity));
            File png = new File("target/start.png");
            Screen.savePng(activity, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            StandInServer.shared().stop();
        }
    }
}
