/*
 * Starts the app from a download deep link and checks the whole download. First it waits until the
 * save list shows its final row states. Then it checks the toasts, the labels on screen, the
 * requests in the local site's log, the sizes of the saved files, the states kept in data.db, and
 * the notifications recorded by the Notis shadow. The states and listed helpers turn the list into
 * one "fileidx:state" string, so a single polling condition can compare every row at once. POSTED
 * is static, so the test clears it before the app starts.
 */
package com.garlaro.filetour;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.shadows.ShadowToast;

import com.garlaro.filetour.SaveList.QDownloadLayout;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 6: the download deep link brings a board into the save list and downloads it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // every row of the list on screen
public class DownloadTest {
    /** Keeps every notification posted (a finished download cancels its own); while gate is set, the posting thread waits on it. */
    @Implements(NotificationManager.class)
    public static class Notis extends ShadowNotificationManager {
        /**
         * A copy-on-write list lets notify add entries from whichever thread posts while the test
         * iterates. It is static so the test can read it without getting hold of the shadow
         * instance.
         */
        static final List<Notification> POSTED = new CopyOnWriteArrayList<>();
        /**
         * While this is null, notify returns at once. It is volatile because the test sets it and
         * the posting thread reads it.
         */
        static volatile CountDownLatch gate;
        @Implementation
        protected void notify(String tag, int id, Notification n) {
            // The notification is recorded before the platform shadow handles it, so it stays in
            // POSTED even after the download cancels it.
            POSTED.add(n);
            super.notify(tag, id, n);
            // The latch is read once into a local, so a reset between the null check and the await
            // cannot leave it null.
            CountDownLatch g = gate;
            // The wait is capped at ten seconds, and an interrupt also just returns, so a latch
            // left unreleased only delays the posting thread.
            if (g != null) try { g.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
        }
    }

    /**
     * The source files the local site serves, as a path relative to the working directory; the
     * downloaded copies are compared with them by length.
     */
    static final File MEDIA = new File("stubs/site/media");

    /**
     * Joins the rows into "fileidx:state" tokens separated by single spaces, with the trailing
     * space trimmed. For example, 1001 at state 4 and 1002 at state 5 give "1001:4 1002:5", and
     * null or empty rows give "".
     */
    static String states(List<QDataBase.content> rows) {
        StringBuilder sb = new StringBuilder();
        if (rows != null) for (QDataBase.content c : rows) sb.append(c.m_fileidx).append(':').append(c.m_downstate).append(' ');
        return sb.toString().trim();
    }

    /**
     * Reads the private list view by reflection and returns each adapter item's content in adapter
     * order, which is the order the rows are shown in.
     */
    static List<QDataBase.content> listed(QDownloadLayout dl) {
        List<QDataBase.content> r = new ArrayList<>();
        QListViewAdapter ad = ((QListView) field(dl, "m_listView")).getItemList();
        for (int i = 0; i < ad.getCount(); i++) r.add(((QListItem) ad.getItem(i)).getContent());
        return r;
    }

    /** Texts of the shown TextViews under v. */
    static List<String> texts(View v) {
        // Collects text depth-first in child order.
        List<String> r = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with its whole subtree, so text inside
        // hidden groups is never collected.
        if (v.getVisibility() != View.VISIBLE) return r;
        if (v instanceof TextView) r.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return r;
    }

    /**
     * Searches the runtime class first and then each superclass, and returns the first declaration
     * found. If no class declares the name, it throws IllegalArgumentException carrying that name.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try { java.lang.reflect.Field f = c.getDeclaredField(name); f.setAccessible(true); return (T) f.get(o); } catch (NoSuchFieldException e) { } catch (IllegalAccessException e) { throw new RuntimeException(e); }
        throw new IllegalArgumentException(name);
    }

    @Test
    public void deepLinkDownloadsTheBoard() throws Exception {
        App.site();
        Notis.POSTED.clear();
        // The mark is taken before the app starts, so siteLog(mark) holds only the requests this
        // test causes.
        long mark = App.siteMark();
        MainActivity a = App.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("filetour://open?type=download&userid=u1&boardidx=101&file_id=1001&buy_id=b1")), true).get();
        QDownloadLayout dl = a.m_layout.m_downloadLayout;
        // 1002 has expired: refused (state 5, failed) and the list moves on to the next ones
        assertTrue(App.until(() -> states(listed(dl)).equals("1001:4 1002:5 1003:4 1004:4"), 10000));
        App.run(200);
        assertEquals(View.VISIBLE, dl.getVisibility());
        assertTrue(ShadowToast.showedToast("다운로드 목록이 추가되었습니다."));
        assertTrue(ShadowToast.showedToast("구매 기간이 만료된 컨텐츠입니다."));
        List<String> shown = texts(dl);
        // Exactly three rows carry this label, one for each row that reached state 4.
        assertEquals(3, shown.stream().filter("완료"::equals).count());
        assertTrue(shown.contains("실패"));

        String log = App.siteLog(mark);
        // The trailing space ends each path, so a longer path with the same start would not match.
        // The user and board ids come from the link's userid and boardidx, and the urlinfo path
        // carries file_id and buy_id.
        assertTrue(log, log.contains("GET /mobile/contents/downinfo/101/u1 "));
        assertTrue(log, log.contains("GET /mobile/contents/urlinfo/1001/u1/down/b1/Y "));
        // A range starting at byte zero means road.mp4 was fetched from its start.
        assertTrue(log, log.contains("GET /media/road.mp4 Range=bytes=0- "));
        // The refused row never had its stream address requested.
        assertFalse(log, log.contains("urlinfo/1002/"));

        File dir = new File(QUtil.getInstance().getPath(false));
        // Each saved file must match its source in length. Two of the saved names come from the
        // same sea.mp4.
        assertEquals(new File(MEDIA, "sea.mp4").length(), new File(dir, "Blue Sea.mp4").length());
        assertEquals(new File(MEDIA, "road.mp4").length(), new File(dir, "Long Road.mp4").length());
        assertEquals(new File(MEDIA, "sea.mp4").length(), new File(dir, "Sea Preview.mp4").length());
        // No file is written for the refused entry.
        assertFalse(new File(dir, "City Night.mp4").exists());
        // data.db: the rows as the next start reads them, complete where the file is whole
        assertEquals("1001:4 1002:1 1003:4 1004:4", states(QDataBase.getInstance().getSaveList(QDataBase.DOWNLOAD_GROUP_NAME)));

        // the download showed an ongoing notification that reached 100 %, and took it away at the end
        Notification last = null;
        // POSTED is in posting order, so the loop keeps the last notification titled with this
        // file.
        for (Notification n : Notis.POSTED) if ("Long Road.mp4".equals(n.extras.getString(Notification.EXTRA_TITLE))) last = n;
        assertNotNull(last);
        assertEquals(100, last.extras.getInt(Notification.EXTRA_PROGRESS));
        String size = QUtil.convertToStringRepresentation(new File(MEDIA, "road.mp4").length());
        // The text is downloaded size over total size, both formatted by the same converter, so
        // equal halves mean the whole file arrived.
        assertEquals(size + " / " + size, last.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((last.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The manager holds no active notifications, so the progress notification was cancelled.
        // This is why it is read from POSTED.
        assertEquals(0, shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
