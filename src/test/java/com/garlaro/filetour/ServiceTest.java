/*
 * Robolectric tests that QService is restarted by broadcasts and keeps an hourly check going. The
 * boot test sends the broadcast, pops the recorded stop and start of QService, builds the service
 * from the start intent and reads the main looper's next scheduled task to see a check due one
 * hour after creation, then idles an hour and expects the next. restarts resolves receivers for an
 * intent through the package manager and calls each one's onReceive directly, then reports whether
 * QService was started.
 */
package com.garlaro.filetour;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.garlaro.filetour.QService.QService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/** Job 15: boot and package broadcasts restart QService, which re-checks every hour. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication sa = shadowOf(app);

    @Test
    public void bootRestartsTheServiceWhichChecksAgainEveryHour() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver stops QService before starting it; ShadowApplication records both, and each
        // is popped in turn.
        assertEquals(QService.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
        Intent started = sa.getNextStartedService();
        assertEquals(QService.class.getName(), started.getComponent().getClassName());
        QService service = Robolectric.buildService(QService.class, started).create().get();
        assertEquals("the system restarts it if killed", Service.START_STICKY, service.onStartCommand(started, 0, 1));
        // Creation time is the base: the first check must be due within 1000 ms of one hour later.
        long created = SystemClock.uptimeMillis();
        assertTrue(hourlyCheckAt(created));
        // Advancing the looper clock an hour runs the due check, which must post the following
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_600_000));
        assertTrue("the hourly pass schedules the next", hourlyCheckAt(created + 3_600_000));
    }

    @Test
    public void onlyThisAppsInstallAndUpdateRestartTheService() throws Exception {
        // Only add and replace of this app's own package restart the service; removal, other
        // packages and the referrer action do not.
        assertTrue(restarts(Intent.ACTION_PACKAGE_ADDED, "com.garlaro.filetour"));
        assertTrue(restarts(Intent.ACTION_PACKAGE_REPLACED, "com.garlaro.filetour"));
        assertFalse(restarts(Intent.ACTION_PACKAGE_REMOVED, "com.garlaro.filetour"));
        assertFalse(restarts(Intent.ACTION_PACKAGE_ADDED, "com.other.app"));
        assertFalse(restarts("com.android.vending.INSTALL_REFERRER", null));
    }

    /** The system's part: each receiver the manifest's filters pick gets the broadcast (Robolectric's sendBroadcast ignores a filter's data scheme). */
    boolean restarts(String action, String pkg) throws Exception {
        Intent i = new Intent(action);
        // Package broadcasts carry a package: URI, which the manifest filters match on.
        if (pkg != null) i.setData(Uri.parse("package:" + pkg));
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(i, 0))
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, i);
        // Popping the next started service consumes it, so each call judges only what its own
        // broadcast started.
        Intent started = sa.getNextStartedService();
        return started != null && started.getComponent().getClassName().equals(QService.class.getName());
    }

    /** Waits (real time, bounded) for the service's thread to post its next check, and tells whether it is due one hour after from. */
    static boolean hourlyCheckAt(long from) {
        // At most 200 tries 20 ms apart, about four seconds of real time, because the service
        // posts its check from its own thread.
        for (int i = 0; i < 200; i++) {
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            // Only a task later than now counts as the next check; it must fall within 1000 ms of
            // from plus 3,600,000 ms, and false is returned if none appears.
            if (next.toMillis() > SystemClock.uptimeMillis()) return Math.abs(next.toMillis() - from - 3_600_000) < 1000;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return false;
    }
}
