package com.garlaro.filetour;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garlaro.filetour.SaveList.QDownloadListView;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QNotification;
import com.garlaro.filetour.UTIL.QUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: links from the portal's pages, and deep links into MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {
    /**
     * The toast expected when a download link or deep link carries no userid.
     */
    static final String NO_USER = "사용자 정보를 가져올수 없습니다.";
    MainActivity a;

    @After
    public void stopDownloads() {
        // Skipped when no activity was started; otherwise the save list's downloads are stopped so
        // that none keeps running after the test.
        if (a != null) StartTest.find(a.m_layout.m_downloadLayout, QDownloadListView.class).stopDown();
    }

    @Test
    public void pageDownloadLinkPutsTheBoardInTheSaveListAndDataDb() throws Exception {
        App.site();
        a = App.start(new Intent(Intent.ACTION_MAIN), true).get();
        WebView web = a.m_layout.m_webView;
        // Taking the mark before the link keeps earlier requests out of the log checked below.
        long mark = App.siteMark();
        assertTrue(StartTest.link(web, "apps://download?userid=u1&boardidx=101&file_id=1001&buy_id=b1"));
        assertTrue(App.until(() -> ShadowToast.showedToast("다운로드 목록이 추가되었습니다."), 20000));
        assertTrue(App.siteLog(mark).contains("GET /mobile/contents/downinfo/101/u1 "));
        // The link names file 1001, yet after the board's downinfo request the saved rows are 1001
        // to 1004, in save order.
        assertEquals("1001,1002,1003,1004", savedRows("u1", "101", "b1"));
        assertEquals(4, StartTest.find(a.m_layout, QDownloadListView.class).getAdapter().getCount());
        // A new entry switches the save-list button to its btnsavelist_new image.
        assertEquals(R.drawable.btnsavelist_new, shadowOf(((ImageView) StartTest.bar(a, StartTest.SAVELIST)).getDrawable()).getCreatedFromResId());

        // Resetting the toasts lets the wait below see the second toast rather than the first.
        ShadowToast.reset();
        StartTest.link(web, "apps://download?userid=u1&boardidx=101&file_id=1001&buy_id=b1");
        assertTrue(App.until(() -> ShadowToast.showedToast("다운로드 목록이 추가되었습니다."), 20000));
        // A repeated link still shows the added toast but adds no duplicate row, either in the
        // database or in the list.
        assertEquals("the same link adds no second row", "1001,1002,1003,1004", savedRows("u1", "101", "b1"));
        assertEquals(4, StartTest.find(a.m_layout, QDownloadListView.class).getAdapter().getCount());
    }

    @Test
    public void pageLinksOpenScreensAndPlayersAndRefuseAMissingUser() throws Exception {
        App.site();
        a = App.start(new Intent(Intent.ACTION_MAIN), true).get();
        QMainLayout m = a.m_layout;
        assertTrue(StartTest.link(m.m_webView, "apps://savelist"));
        assertTrue(m.m_downloadLayout.isShown());
        StartTest.link(m.m_webView, "apps://setting");
        assertTrue(m.m_settingLayout.isShown());
        assertFalse(m.m_downloadLayout.isShown());

        long mark = App.siteMark();
        // Without userid the link is refused with a toast. As checked below, no downinfo request
        // is sent and nothing is saved.
        StartTest.link(m.m_webView, "apps://download?boardidx=101&file_id=1001&buy_id=b1");
        assertEquals(NO_USER, ShadowToast.getTextOfLatestToast());
        assertFalse(m.m_playerView.isShown());
        StartTest.link(m.m_webView, "apps://streaming?userid=u1&boardidx=102&file_id=2001&buy_id=b3");
        // The streaming link requests urlinfo with file 2001, the user, vod, the purchase and Y in
        // the path before the player shows.
        assertTrue(App.until(() -> logHas(mark, "GET /mobile/contents/urlinfo/2001/u1/vod/b3/Y "), 20000));
        assertTrue(App.until(() -> m.m_playerView.isShown(), 3000));
        assertFalse(App.siteLog(mark).contains("downinfo/101"));
        assertEquals("", savedRows("u1", "101", "b1"));
    }

    @Test
    public void intentAndSmsLinksOpenOtherApps() {
        a = App.start(new Intent(Intent.ACTION_MAIN), true).get();
        WebView web = a.m_layout.m_webView;
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(StartTest.link(web, "intent://pay#Intent;scheme=bank;package=com.bank;component=com.bank/.Pay;end"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("bank://pay"), started.getData());
        assertEquals("com.bank", started.getPackage());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull("a page may not name the component", started.getComponent());
        // A link with no data or action still returns true, but no activity starts.
        assertTrue(StartTest.link(web, "intent:#Intent;S.x=1"));
        assertNull("a broken intent link starts nothing", shadowOf(app).getNextStartedActivity());

        // The sms body is percent-decoded and the double dash becomes a line break:
        // Come--see%20this gives Come, a newline and see this.
        assertTrue(StartTest.link(web, "smsaction:Come--see%20this"));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("vnd.android-dir/mms-sms", started.getType());
        assertEquals("Come\nsee this", started.getStringExtra("sms_body"));
        // Decoding happens once and keeps the plus: 50%25%2Boff gives 50%+off, not a space.
        assertTrue(StartTest.link(web, "smsaction:50%25%2Boff"));
        assertEquals("50%+off", shadowOf(app).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void deepLinkAtLaunchAddsTheBoardToTheSaveList() throws Exception {
        App.site();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("filetour://open?type=download&userid=u2&boardidx=102&file_id=2001&buy_id=b2"));
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(new Intent(link).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        assertEquals(MainActivity.class.getName(), ri.activityInfo.name);
        a = App.start(link, true).get();
        assertTrue(a.m_layout.m_downloadLayout.isShown());
        // Waits up to 20000 ms until the only saved row for this user, board and purchase is file
        // 2001.
        assertTrue(App.until(() -> savedRows("u2", "102", "b2").equals("2001"), 20000));
        assertNotNull(a.m_layout.m_downloadLayout.findDownloadContent(QDataBase.DOWNLOAD_GROUP_NAME, "2001", QUtil.getInstance().getPath(false), "b2"));
    }

    @Test
    public void deepLinksAndTheDownloadNotificationReachTheRunningApp() throws Exception {
        App.site();
        ActivityController<MainActivity> c = App.start(new Intent(Intent.ACTION_MAIN), true);
        a = c.get();
        QMainLayout m = a.m_layout;
        // Each deep link reaches the running activity through onNewIntent. Savelist and downlist
        // both open the save list, and back from it shows the page again.
        c.newIntent(open("setting"));
        assertTrue(m.m_settingLayout.isShown());
        c.newIntent(open("playlist"));
        assertTrue(m.m_playlistLayout.isShown());
        c.newIntent(open("savelist"));
        assertTrue(m.m_downloadLayout.isShown());
        a.onBackPressed();
        c.newIntent(open("downlist"));
        assertTrue(m.m_downloadLayout.isShown());
        a.onBackPressed();
        assertTrue(m.m_webView.isShown());

        c.newIntent(open("download&boardidx=101&file_id=1001&buy_id=b1"));
        assertEquals(NO_USER, ShadowToast.getTextOfLatestToast());
        long mark = App.siteMark();
        c.newIntent(open("streaming&userid=u1&boardidx=101&file_id=1003&buy_id=b4"));
        assertTrue(App.until(() -> logHas(mark, "GET /mobile/contents/urlinfo/1003/u1/vod/b4/Y "), 20000));
        // The overlay is fetched before the addlist link so the wait can watch it appear.
        View overlay = QUtil.getInstance().getGlobalPlayListAddGroupLayout();
        c.newIntent(open("addlist&userid=u1&boardidx=102&file_id=2001&buy_id=b5"));
        assertTrue(App.until(overlay::isShown, 20000));
        a.onBackPressed();

        new QNotification(a).setNotification("FileTour", "done", true, false, "downNoti");
        NotificationManager nm = (NotificationManager) a.getSystemService(NotificationManager.class);
        // The first posted notification's content intent is replayed as a new intent, and it opens
        // the save list.
        c.newIntent(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertTrue(m.m_downloadLayout.isShown());
    }

    static Intent open(String query) {
        // The query is appended unescaped, so download&boardidx=101 gives type=download plus
        // further parameters.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("filetour://open?type=" + query));
    }

    static boolean logHas(long mark, String s) {
        // Wraps the checked exception so the check can run inside the lambda given to App.until.
        try { return App.siteLog(mark).contains(s); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** The fileidx of the download group's rows in data.db for that user, board and purchase, in order. */
    static String savedRows(String user, String board, String buy) {
        // Opened read-only from the app's storage path and closed in finally, even if the query
        // fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(QUtil.getInstance().getPath(false) + "/data.db", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cur = db.rawQuery("SELECT fileidx FROM savelist WHERE groupname=? AND userid=? AND boardidx=? AND buyid=? ORDER BY saveorder",
                new String[] {QDataBase.DOWNLOAD_GROUP_NAME, user, board, buy})) {
            StringBuilder sb = new StringBuilder();
            while (cur.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(cur.getString(0));
            return sb.toString();
        } finally {
            db.close();
        }
    }
}
