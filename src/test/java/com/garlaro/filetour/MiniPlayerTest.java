/*
 * Tests the floating mini player service. The first test opens it from the full player's gomini
 * button, without and then with overlay permission. It lets the mini player play on into the next
 * entry that has not expired, pauses it, and hands it back to the full player at the paused
 * position. It then opens the mini player again and closes it. The second test covers a service
 * destroyed while loading, a file outside the group, and a restart with no intent. Robolectric
 * only records the services the app starts, so each one is built here from the recorded Intent and
 * driven through its create and startCommand steps.
 */
package com.garlaro.filetour;

import static com.garlaro.filetour.PlayerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.garlaro.filetour.QMiniPlayer.QMiniPlayer;
import com.garlaro.filetour.QPlayer.QPlayerView;
import com.garlaro.filetour.UTIL.QUtil;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating mini player service (job 14), started from the player's gomini button. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {
    @Test
    public void miniPlayerPlaysOnPausesClosesAndReturnsToTheFullPlayerAtItsPosition() throws Exception {
        ActivityController<MainActivity> c = stream("101", "1001");
        MainActivity a = c.get();
        Application app = a.getApplication();
        QPlayerView p = a.m_layout.m_playerView;
        View gomini = f(f(p.getControlView(), "m_controlDefault"), "m_btnMini");
        // This shadow lists the views added to the WindowManager, so it shows the floating window
        // appearing and being removed.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));

        ShadowSettings.setCanDrawOverlays(false); // no overlay permission yet: its settings page opens
        gomini.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        // Playback in the full player goes on while the user is sent to the permission page.
        assertTrue(p.isPlaying());

        ShadowSettings.setCanDrawOverlays(true);
        gomini.performClick();
        // Once permission is granted, the full player is hidden and the service is started with
        // the playing file's index.
        assertEquals(View.GONE, p.getVisibility());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("1001", start.getStringExtra("fileidx"));
        // The mark is set before the service starts, so siteLog(mark) holds only the mini player's
        // requests.
        long mark = App.siteMark();
        // startCommand passes flags 0 and start id 1.
        ServiceController<QMiniPlayer> s = Robolectric.buildService(QMiniPlayer.class, start).create().startCommand(0, 1);
        View window = f(s.get(), "mView");
        assertTrue(windows.getViews().contains(window));
        // 1001 (5 s) plays to its end, then the next entry that has not expired: 1003
        assertTrue(App.until(() -> siteLog(mark).contains("GET /media/road.mp4 ") && ready(s.get()), 8000));
        assertTrue(siteLog(mark).contains("GET /mobile/contents/urlinfo/1001/u1/vod/b1/N "));
        assertTrue(siteLog(mark).contains("GET /mobile/contents/urlinfo/1003/u1/vod/b1/N "));
        // About two seconds of 1003 play before the pause, which is why the handed-back time is
        // expected near 2000 ms with a 100 ms tolerance.
        App.run(2000);
        Object control = f(s.get(), "m_control");
        click(control, "m_btnPlay"); // pause
        App.run(2000);
        click(control, "m_btnMini"); // back to the full player
        // Going back to full screen starts the activity with type "mini", the current file and its
        // play position. The same position is also stored on the file's row.
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals("mini", back.getStringExtra("type"));
        assertEquals("1003", back.getStringExtra("fileidx"));
        long at = back.getLongExtra("playtime", 0);
        assertEquals(2000, at, 100);
        assertEquals(at, row("1003").m_playtime);

        // The Intent is delivered to the running activity as a new intent, and the full player
        // must then be playing 1003.
        plays(p, "1003", () -> c.newIntent(back));
        // Handing playback back stops the service. Destroying it then removes the floating window.
        assertEquals(QMiniPlayer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        s.destroy();
        assertFalse(windows.getViews().contains(window));
        assertEquals(at, p.getCurrentTime(), 100);
        assertFalse(QUtil.getInstance().getGlobalAlertDlg().isShown());

        gomini.performClick(); // again, and close it this time
        // A second service is built from the Intent the button just started.
        ServiceController<QMiniPlayer> again = Robolectric.buildService(QMiniPlayer.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(App.until(() -> ready(again.get()), 5000));
        // Closing from the mini player's own control also stops the service.
        click(f(again.get(), "m_control"), "m_btnClose");
        assertEquals(QMiniPlayer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        again.destroy();
    }

    @Test
    public void miniPlayerWithNothingToPlayOrClosedWhileLoading() throws Exception {
        Application app = stream("101", "1001").get().getApplication();
        // The start Intent is built by hand with the extras the service reads, so each case below
        // can reuse or change it.
        Intent start = new Intent(app, QMiniPlayer.class).putExtra("fileidx", "1001").putExtra("dir", "streaming")
                .putExtra("groupname", GROUP).putExtra("buyid", "b1");

        // closed before its stream address comes back: no player is built after
        QMiniPlayer closed = Robolectric.buildService(QMiniPlayer.class, start).create().get();
        // onStartCommand is called directly, so onDestroy can run before the stream address
        // request is answered.
        closed.onStartCommand(start, 0, 1);
        closed.onDestroy();
        // The looper runs for a further second so that any late answer is handled. The player must
        // still be null after it.
        App.run(1000);
        assertNull(f(closed, "m_player"));

        // a file that is not in the group: nothing plays, and full screen has nothing to hand over
        ServiceController<QMiniPlayer> none = Robolectric.buildService(QMiniPlayer.class, start.putExtra("fileidx", "9999")).create().startCommand(0, 1);
        click(f(none.get(), "m_control"), "m_btnMini");
        assertNull(shadowOf(app).getNextStartedActivity());
        none.destroy();

        // restarted by the system with no intent: it stops itself
        ServiceController<QMiniPlayer> sticky = Robolectric.buildService(QMiniPlayer.class).create();
        // With a null intent the service returns START_NOT_STICKY and stops itself, instead of
        // running with no file.
        assertEquals(android.app.Service.START_NOT_STICKY, sticky.get().onStartCommand(null, 0, 2));
        assertTrue(shadowOf(sticky.get()).isStoppedBySelf());
    }

    /**
     * This is false until the service has built its player, and false again if the player has not
     * reached STATE_READY.
     */
    static boolean ready(QMiniPlayer mini) {
        SimpleExoPlayer x = f(mini, "m_player");
        return x != null && x.getPlaybackState() == Player.STATE_READY;
    }

    /**
     * Checked exceptions are rethrown as AssertionError, so the log can be read inside the
     * App.until lambda.
     */
    static String siteLog(long mark) {
        try { return App.siteLog(mark); } catch (Exception e) { throw new AssertionError(e); }
    }
}
