/*
 * Checks that an explicit intent for UrlResolverService resolves to the service declared in the
 * manifest, and that starting it handles the intent. Handling is shown by a "received intent" log
 * line under the Received tag, polled for up to five seconds.
 */
package it.milato.repubblica.it.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class UrlResolverServiceTest {

    @Test
    public void itsIntentStartsTheServiceWhichTakesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UrlResolverService.class).setData(android.net.Uri.parse("http://www.publisher.example/"));
        ResolveInfo declared = app.getPackageManager().resolveService(intent, 0);
        assertEquals(UrlResolverService.class.getName(), declared.serviceInfo.name);

        // Creates the service with the same intent and starts it with flags 0 and start id 1; the
        // log may come later, hence the polling.
        Robolectric.buildService(UrlResolverService.class, intent).create().startCommand(0, 1);

        assertTrue(AndroidHost.idleUntil(() -> !ShadowLog.getLogsForTag("Received").isEmpty(), 5000));
        assertEquals("received intent", ShadowLog.getLogsForTag("Received").get(0).msg);
    }
}
