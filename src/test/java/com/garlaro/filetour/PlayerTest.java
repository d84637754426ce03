/*
 * Robolectric tests that open MainActivity through streaming deep links served by the App test
 * site, then check the now-playing list, the now-playing rows saved in QDataBase, the site's
 * request log and the player's state. stream starts the app and waits until playing reports the
 * file with a length on the seek bar. plays keeps the player's m_player object and waits for a
 * different one to play the file, so replaying the same item can be detected. f reads private
 * fields by reflection. touch, tap, doubleTap and drag dispatch MotionEvent sequences with
 * explicit timestamps, so the player's gesture handling sees them as one gesture each.
 */
package com.garlaro.filetour;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlaro.filetour.QPlayer.QPlayerControlViewFull;
import com.garlaro.filetour.QPlayer.QPlayerView;
import com.garlaro.filetour.UTIL.QAlertDlg;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** Streaming (job 8) and the player's controls and gestures (job 9); the helpers serve NowPlayListTest and MiniPlayerTest too. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * QDataBase group that holds the now-playing rows; row and the database order checks read from
     * it.
     */
    static final String GROUP = QDataBase.NOWPLAYLIST_GROUP_NAME;

    /**
     * The user id u1 and buy id b1 are fixed, so requests the app makes for a link carry them, as
     * the urlinfo path checked in the first test shows.
     */
    static Intent link(String board, String file) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("filetour://open?type=streaming&userid=u1&boardidx=" + board + "&file_id=" + file + "&buy_id=b1"));
    }

    /** Starts the app with the streaming deep link and waits until the item plays with its length on the seek bar. */
    static ActivityController<MainActivity> stream(String board, String file) throws Exception {
        App.site();
        ActivityController<MainActivity> c = App.start(link(board, file), true);
        QPlayerView p = c.get().m_layout.m_playerView;
        // playing alone already needs a duration above zero; also waiting for the seek bar's
        // maximum means callers can seek at once without acting on a bar that has no length yet.
        assertTrue(App.until(() -> playing(p, file) && p.getControlView().getSeekMax() > 0, 5000));
        return c;
    }

    /** The item is flagged in the list, its media is loaded and it runs. */
    static boolean playing(QPlayerView p, String file) {
        // getIsPlayItem is null when no item is flagged, which the null check turns into false
        // rather than an exception.
        QDataBase.content c = p.getControlView().getIsPlayItem();
        return c != null && c.m_fileidx.equals(file) && p.isPlaying() && p.getDuration() > 0;
    }

    /** Runs action and waits until a new player plays file. */
    static void plays(QPlayerView p, String file, Runnable action) {
        // The old player is compared by reference, so a player that was already playing the same
        // file before the action cannot end the wait; only a new object that then plays the file
        // does.
        Object old = f(p, "m_player");
        action.run();
        // The file id is the failure message, so a timeout names the item that never started.
        assertTrue(file, App.until(() -> f(p, "m_player") != old && playing(p, file), 10000));
    }

    /**
     * Joins m_fileidx values with commas and none before the first, e.g. 1001 then 1002 gives
     * "1001,1002"; a null list gives "" just as an empty one does.
     */
    static String order(ArrayList<QDataBase.content> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) for (QDataBase.content c : list) sb.append(sb.length() > 0 ? "," : "").append(c.m_fileidx);
        return sb.toString();
    }

    /**
     * Reads what the global now-playing layout shows, whereas getSaveList reads the database; the
     * first test compares the two.
     */
    static String listOrder() { return listOrder(QUtil.getInstance().getGlobalNowPlayListLayout().getListView().getItemList()); }

    /**
     * Walks adapter positions 0 to getCount()-1, so it reflects every adapter item, not only the
     * rows on screen; each item must be a QListItem.
     */
    static String listOrder(QListViewAdapter ad) {
        ArrayList<QDataBase.content> l = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) l.add(((QListItem) ad.getItem(i)).getContent());
        return order(l);
    }

    /**
     * Returns the first saved now-playing row with that id, or null when there is none, which the
     * play-count test uses to show that a row was removed.
     */
    static QDataBase.content row(String file) {
        for (QDataBase.content c : QDataBase.getInstance().getSaveList(GROUP)) if (c.m_fileidx.equals(file)) return c;
        return null;
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * Searches the object's class and then each superclass, so a private field declared in a
     * parent is found too; a name missing at every level ends in an AssertionError naming it. The
     * cast is unchecked: T is whatever the caller expects, and a wrong type fails at the caller.
     */
    @SuppressWarnings("unchecked")
    static <T> T f(Object o, String name) {
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
            try { Field x = k.getDeclaredField(name); x.setAccessible(true); return (T) x.get(o); } catch (ReflectiveOperationException e) { }
        throw new AssertionError(name);
    }

    /**
     * Runs the view's click handling directly, with no touch events.
     */
    static void click(Object o, String name) { ((View) f(o, name)).performClick(); }

    /**
     * Depth-first search for the first TextView whose whole text equals text, embedded newlines
     * included; returns null when nothing matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    static void touch(View v, int action, float x, float y, long down, long at) {
        // down is the gesture's start time and at the event's own time; the event is recycled
        // after dispatch because dispatch has finished with it by then.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Down and up at the same point 50 ms apart.
     */
    static void tap(View v, float x, float y, long t) {
        touch(v, MotionEvent.ACTION_DOWN, x, y, t, t);
        touch(v, MotionEvent.ACTION_UP, x, y, t, t + 50);
    }

    /**
     * The second tap starts 150 ms after the first, each with its own down time, so the two form a
     * double tap rather than one long press.
     */
    static void doubleTap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        tap(v, x, y, t);
        tap(v, x, y, t + 150);
    }

    /**
     * All four events share the down time t and are 10 ms apart; the midpoint move gives a scroll
     * handler a step between start and end.
     */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x0, y0, t, t);
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, t, t + 10);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1, t, t + 20);
        touch(v, MotionEvent.ACTION_UP, x1, y1, t, t + 30);
    }

    @Test
    public void streamingLinkFillsTheNowPlayingListAndPlays() throws Exception {
        // The mark is taken before streaming, so siteLog(mark) holds only the requests this test
        // causes.
        long mark = App.siteMark();
        QPlayerView p = stream("101", "1001").get().m_layout.m_playerView;
        // Board 101's four items fill the list in order, both on screen and in the database.
        assertEquals("1001,1002,1003,1004", listOrder());
        assertEquals("1001,1002,1003,1004", order(QDataBase.getInstance().getSaveList(GROUP)));
        String log = App.siteLog(mark);
        assertTrue(log.contains("GET /mobile/contents/downinfo/101/u1 "));
        assertTrue(log.contains("GET /mobile/contents/urlinfo/1001/u1/vod/b1/Y "));
        assertTrue(log.contains("GET /media/sea.mp4 "));
        assertEquals(View.VISIBLE, p.getVisibility());
        // The sample media is 5000 ms long; two seconds of App.run must move the position by 2000
        // ms, within 100 ms.
        assertEquals(5000, p.getDuration());
        long t = p.getCurrentTime();
        App.run(2000);
        assertEquals(t + 2000, p.getCurrentTime(), 100);
    }

    @Test
    public void resumeIsOfferedOnlyForASavedPositionInside5To95Percent() throws Exception {
        ActivityController<MainActivity> c = stream("101", "1003"); // 60 s: asks for 3 s < playtime <= 57 s
        QPlayerView p = c.get().m_layout.m_playerView;
        QAlertDlg dlg = QUtil.getInstance().getGlobalAlertDlg();
        // Seeking to 30 s and closing stores the position as the row's m_playtime, which the
        // resume offer depends on.
        p.seek(30000);
        p.closeVideo();
        assertEquals(30000, row("1003").m_playtime, 100);
        // Reopening the same link with the saved 30 s, inside the bounds, shows the dialog and
        // holds playback.
        c.newIntent(link("101", "1003"));
        assertTrue(App.until(dlg::isShown, 5000));
        assertNotNull(find(dlg, "Long Road.mp4\n이전 재생 위치부터 이어서 보시겠습니까?"));
        assertFalse(p.isPlaying());
        // A second passes with the dialog open; the position after resuming is still 30000 within
        // 100 ms, so nothing played while the dialog waited.
        App.run(1000);
        find(dlg, "이어보기").performClick();
        assertTrue(p.isPlaying());
        assertEquals(30000, p.getCurrentTime(), 100);
        // 2000 ms is below the 3 s lower bound and 58000 ms above the 57 s upper bound, so each
        // reopen must start near zero without the dialog.
        for (long at : new long[] {2000, 58000}) {
            // Not asserted: it only gives the reopened item time to set its seek bar before the
            // next seek.
            App.until(() -> p.getControlView().getSeekMax() > 0, 2000);
            p.seek(at);
            p.closeVideo();
            // plays is needed here because the same file plays again; only a new player object
            // proves the reopen happened.
            plays(p, "1003", () -> c.newIntent(link("101", "1003")));
            assertFalse(dlg.isShown());
            assertTrue(p.getCurrentTime() < 1000);
        }
    }

    @Test
    public void anItemTheSiteCannotServeShowsAToastAndTheNextPlays() throws Exception {
        QPlayerView p = stream("101", "1003").get().m_layout.m_playerView;
        QDataBase.content gone = new QDataBase.content(); // an entry the site no longer knows
        gone.setContent(GROUP, "u1", "9999", "101", "streaming", "Gone.mp4", "5", 1, 0, "20991231235959", "여행", "", 0, "b1");
        // true means the entry went into the now-playing list.
        assertTrue(p.insertPlayList(gone, true));
        // The site cannot serve the entry, so the expected result is a toast and playback
        // continuing on 1001.
        plays(p, "1001", () -> p.setVideoSrc(gone));
        assertEquals("동영상을 재생할 수 없습니다.", toast());
    }

    @Test
    public void aUsedUpPlayCountIsRefusedAndTheItemSkippedAfterwards() throws Exception {
        App.site();
        ActivityController<MainActivity> c = App.start(link("101", "1004"), true);
        QPlayerView p = c.get().m_layout.m_playerView;
        String usedUp = "재생횟수가 초과된 컨텐츠입니다.";
        // the site counts plays for the whole run: ask until the count is used up
        for (int i = 0; i < 3 && !usedUp.equals(toast()); i++) {
            // The first pass uses the start intent; later passes close the player and send the
            // link again.
            if (i > 0) {
                p.closeVideo();
                c.newIntent(link("101", "1004"));
            }
            // Not asserted: the loop condition checks the toast, and the assertion after the loop
            // decides.
            App.until(() -> playing(p, "1004") || usedUp.equals(toast()), 5000);
        }
        assertEquals(usedUp, toast());
        assertFalse(p.isPlaying());
        // After the refusal the row stays but its m_expiredate becomes "-1".
        assertEquals("-1", row("1004").m_expiredate);
        // Opening the link again skips 1004 and plays 1001; the toast gains a second line and the
        // row is then gone from the database.
        plays(p, "1001", () -> c.newIntent(link("101", "1004")));
        assertEquals(usedUp + "\n다음 컨텐츠가 재생됩니다.", toast());
        assertNull(row("1004"));
    }

    @Test
    public void doubleTapSwipeVolumeBrightnessAndTapOnThePortraitPlayer() throws Exception {
        MainActivity a = stream("101", "1003").get();
        QPlayerView p = a.m_layout.m_playerView;
        int w = p.getWidth(), h = p.getHeight();
        long t = p.getCurrentTime();
        // A double tap in the right half moves ahead 10 s; a quarter-width drag adds 30 s more,
        // making t+40 s, and a left double tap goes back 10 s to t+30 s, all inside the 60 s item.
        doubleTap(p, w * 3 / 4, h / 4);
        assertEquals(t + 10000, p.getCurrentTime(), 100);
        drag(p, w / 4, h / 4, w / 2, h / 4); // a quarter of the width: +30 s
        assertEquals(t + 40000, p.getCurrentTime(), 100);
        doubleTap(p, w / 4, h / 4);
        assertEquals(t + 30000, p.getCurrentTime(), 100);

        AudioManager am = a.getSystemService(AudioManager.class);
        // Starting from 5 makes "louder" a strict check above 5.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        drag(p, w * 0.95f, h * 0.9f, w * 0.95f, h * 0.5f); // up at the right edge: louder
        assertTrue(am.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
        drag(p, w * 0.05f, h * 0.9f, w * 0.05f, h * 0.5f); // up at the left edge: brighter than the system's
        // The brightness check uses 0.5 as the bar to beat.
        assertTrue(a.getWindow().getAttributes().screenBrightness > 0.5f);

        assertFalse(p.getControlView().isShowControl());
        // The check waits 300 ms after the tap, giving time for handling the player posts after a
        // single tap.
        tap(p, w / 2, h / 2, SystemClock.uptimeMillis());
        App.run(300);
        assertTrue(p.getControlView().isShowControl());
        assertFalse(p.isFull());
    }

    @Test
    public void turningTheDeviceGoesFullScreenWithSeekBarLockMenuAndHelp() throws Exception {
        MainActivity a = stream("101", "1003").get();
        QMainLayout m = a.m_layout;
        QPlayerView p = m.m_playerView;
        QPlayerControlViewFull full = p.getControlView().getControlFull();
        // The private orientation listener is called directly with degrees, in place of a sensor
        // reading.
        OrientationEventListener sensor = f(m, "m_orien");
        // 90 degrees enters full screen and requests sensor landscape.
        sensor.onOrientationChanged(90);
        App.run(100);
        assertTrue(p.isFull());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        tap(p, p.getWidth() / 2, p.getHeight() / 4, SystemClock.uptimeMillis());
        App.run(300);
        assertTrue(full.isShown());

        SeekBar bar = full.m_seekBar;
        // Drags from x=5 to the bar's middle; the progress is in seconds (progress times 1000
        // equals the position), so the middle of the 60 s item gives about 30.
        drag(bar, 5, bar.getHeight() / 2, bar.getWidth() / 2, bar.getHeight() / 2);
        assertEquals(bar.getProgress() * 1000L, p.getCurrentTime(), 100);
        assertEquals(30, bar.getProgress(), 5);

        click(full, "m_btnLock"); // locked: neither turning nor swiping changes anything
        // While locked, turning to 0 degrees keeps full screen and the swipe leaves the position
        // within 100 ms.
        sensor.onOrientationChanged(0);
        long t = p.getCurrentTime();
        drag(p, p.getWidth() / 4, p.getHeight() / 4, p.getWidth() * 3 / 4, p.getHeight() / 4);
        assertTrue(p.isFull());
        assertEquals(t, p.getCurrentTime(), 100);
        click(full, "m_btnLock");
        // Once unlocked, 0 degrees leaves full screen with a portrait request, and 270 enters it
        // again.
        sensor.onOrientationChanged(0);
        assertFalse(p.isFull());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        sensor.onOrientationChanged(270);
        assertTrue(p.isFull());

        click(full, "m_btnMenu");
        // Menu entries are found by their text and clicked directly.
        find(full, "구매자료").performClick();
        WebView page = f(full, "m_webView");
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("https://store.example/mobile/buylist", shadowOf(page).getLastLoadedUrl());
        find(full, "다운로드").performClick();
        assertEquals(View.VISIBLE, ((View) f(full, "m_downlistView")).getVisibility());
        find(full, "도움말").performClick();
        ViewGroup help = f(p, "m_helpLayout");
        assertEquals(View.VISIBLE, help.getVisibility());
        // Three right-to-left swipes turn the help to pages 2, 3 and 4; the fourth closes it.
        for (int i = 0; i < 3; i++) drag(help.getChildAt(0), 200, 50, 50, 50); // pages 2..4
        assertEquals(View.VISIBLE, help.getVisibility());
        drag(help.getChildAt(0), 200, 50, 50, 50);
        assertEquals(View.GONE, help.getVisibility());
        // This entry loads its page in the main layout's web view and leaves full screen.
        find(full, "찜한자료").performClick();
        assertEquals("http://www.service.example/mobile/mypage/zzim", shadowOf(m.m_webView).getLastLoadedUrl());
        assertFalse(p.isFull());
    }
}
