/*
 * Robolectric tests that start MainActivity through App.start and check the splash, the portal
 * page, the offline start, the bottom bar and the back key. Pages are never really loaded: the
 * tests call the app's WebViewClient themselves through link and visit, and fill the shadow
 * WebView's history by hand. The helpers read the UI by position. bar takes the bottom bar as the
 * layout's last child and indexes it with the BACK to LOGIN constants, while splashShown and find
 * scan the view tree. Expected portal URLs come from home(), which reads the auto-login flag of
 * the shared QSettingData singleton at the moment it is called.
 */
package com.garlaro.filetour;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garlaro.filetour.QNetworkError.QNetworkErrorLayout;
import com.garlaro.filetour.QPlayList.QPlayListAddGroupLayout;
import com.garlaro.filetour.QSetting.QSettingData;
import com.garlaro.filetour.UTIL.QAlertDlg;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.UUID;

/** Jobs 1-3 and 16: start, offline start, bottom bar, back key. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String HOME = "http://www.service.example/mobile/main?auto=";
    /**
     * The expected portal URL follows the auto-login setting at call time, so with auto-login on
     * it is HOME plus Y; a test that changes the setting must call it afterwards.
     */
    static String home() { return HOME + (QSettingData.getInstance().getUseAutoLogin() ? "Y" : "N"); }
    /**
     * Child positions inside the bottom bar, as read by bar(); they must match the order in which
     * the app adds the buttons.
     */
    static final int BACK = 0, FORWARD = 1, PURCHASE = 2, SAVELIST = 3, PLAYLIST = 4, LOGIN = 5;

    @Test
    public void startShowsSplashThenPortalWithBottomBar() throws Exception {
        // The second argument of App.start is true here and false in the offline test, whose
        // checks show the save list instead of the portal.
        MainActivity a = App.start(new Intent(Intent.ACTION_MAIN), true).get();
        WebView web = a.m_layout.m_webView;
        assertTrue("splash", splashShown(a));
        // Waits up to 10000 ms for the app to load its first URL.
        assertTrue(App.until(() -> web.getUrl() != null, 10000));
        assertEquals(home(), web.getUrl());
        // The expected agent suffix is the advertising ID followed by a name-based UUID made from
        // the UTF-8 bytes of ANDROID_ID, so a device gives the same suffix on each run.
        String id = AdvertisingIdClient.getAdvertisingIdInfo(a).getId()
                + UUID.nameUUIDFromBytes(Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("utf8"));
        assertTrue(web.getSettings().getUserAgentString(), web.getSettings().getUserAgentString().endsWith(" 3.0.0.1 __FILETOURAPP__" + id));
        // Robolectric's WebView loads nothing, so the end of the page is delivered to the app's
        // client by hand, after which the splash must be gone.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertFalse("splash gone once the page is in", splashShown(a));
        assertTrue(web.isShown());
        assertTrue(bar(a, PURCHASE).isEnabled() && bar(a, LOGIN).isEnabled() && bar(a, SAVELIST).isShown());
        assertFalse(bar(a, BACK).isEnabled() || bar(a, FORWARD).isEnabled());
    }

    @Test
    public void splashGivesWayAfterTwoAndAHalfSecondsWhenThePageNeverFinishes() {
        MainActivity a = App.start(new Intent(Intent.ACTION_MAIN), true).get();
        // The splash must still show after 1800 ms and be gone after 2300 ms in all, although
        // onPageFinished is never called.
        App.run(1800);
        assertTrue(splashShown(a));
        App.run(500);
        assertFalse(splashShown(a));
    }

    @Test
    public void offlineStartShowsSaveListThenNetworkErrorWithReloadAndAfter() {
        // The test changes auto-login on a singleton that other tests read, so the old value is
        // kept here and put back in finally.
        QSettingData settings = QSettingData.getInstance();
        boolean auto = settings.getUseAutoLogin();
        try {
            MainActivity a = App.start(new Intent(Intent.ACTION_MAIN), false).get();
            QMainLayout m = a.m_layout;
            assertFalse(splashShown(a));
            assertTrue(m.m_downloadLayout.isShown());
            assertFalse(m.m_webView.isShown());
            assertFalse(bar(a, PURCHASE).isEnabled() || bar(a, LOGIN).isEnabled());
            ((ViewGroup) m.m_downloadLayout.getChildAt(0)).getChildAt(3).performClick(); // the save list's close button
            // The network error layout appears only once the save list is closed.
            QNetworkErrorLayout err = find(m, QNetworkErrorLayout.class);
            assertTrue(err.isShown());
            assertFalse(m.m_webView.isShown());
            ViewGroup col = (ViewGroup) err.getChildAt(0);
            // Auto-login is turned off first, so the reload must load HOME plus N. Child 1 of the
            // error layout's column is reload and child 2 is 'after'.
            settings.setUseAutoLogin(false);
            col.getChildAt(1).performClick();
            assertEquals(HOME + "N", m.m_webView.getUrl());
            // Once a URL is loaded, a second reload calls WebView.reload instead of loading the
            // URL again, and the shadow counts that call.
            col.getChildAt(1).performClick();
            assertEquals("a second reload reloads the page", 1, shadowOf(m.m_webView).getReloadInvocations());
            assertFalse(a.isFinishing());
            col.getChildAt(2).performClick();
            assertTrue("'after' closes the app", a.isFinishing());
        } finally {
            settings.setUseAutoLogin(auto);
        }
    }

    @Test
    public void bottomBarWalksHistoryAndOpensPagesAndLists() {
        MainActivity a = App.start(new Intent(Intent.ACTION_MAIN), true).get();
        QMainLayout m = a.m_layout;
        WebView web = m.m_webView;
        // After visit the history holds home and the board page, so back is enabled and forward is
        // not.
        ShadowWebView sw = visit(web, "http://www.service.example/mobile/board/101");
        assertTrue(bar(a, BACK).isEnabled());
        assertFalse(bar(a, FORWARD).isEnabled());
        bar(a, BACK).performClick();
        assertEquals(home(), web.getUrl());
        assertFalse(bar(a, BACK).isEnabled());
        assertTrue(bar(a, FORWARD).isEnabled());
        bar(a, FORWARD).performClick();
        assertEquals("http://www.service.example/mobile/board/101", web.getUrl());

        // Opening the save list hides the page and disables both history buttons, although the
        // history still holds two pages.
        bar(a, SAVELIST).performClick();
        assertTrue(m.m_downloadLayout.isShown());
        assertFalse(web.isShown() || bar(a, BACK).isEnabled() || bar(a, FORWARD).isEnabled());
        bar(a, PLAYLIST).performClick();
        assertTrue(m.m_playlistLayout.isShown());
        assertFalse(m.m_downloadLayout.isShown());
        bar(a, PURCHASE).performClick();
        assertEquals("http://www.service.example/mobile/mypage/buylist", sw.getLastLoadedUrl());
        assertTrue(web.isShown());
        assertFalse(m.m_playlistLayout.isShown());

        QImageButton login = (QImageButton) bar(a, LOGIN);
        login.performClick(); // before the page tells the login state, the button shows and does login
        assertEquals("http://www.service.example/mobile/login", sw.getLastLoadedUrl());
        link(web, "apps://login?login_yn=Y");
        assertEquals(R.drawable.btnlogout, login.m_img_normal);
        // A logout click loads the logout page and resets the button to login at once, without
        // waiting for the page to report.
        login.performClick();
        assertEquals("http://www.service.example/mobile/logout", sw.getLastLoadedUrl());
        assertEquals(R.drawable.btnlogin, login.m_img_normal);
        login.performClick();
        assertEquals("http://www.service.example/mobile/login", sw.getLastLoadedUrl());
        link(web, "apps://login?login_yn=N");
        bar(a, SAVELIST).performClick();
        login.performClick();
        assertEquals("http://www.service.example/mobile/login", sw.getLastLoadedUrl());
        assertTrue("login shows the page", web.isShown());
    }

    @Test
    public void backKeyClosesAlertOverlayAndFullScreenFirst() {
        ActivityController<MainActivity> c = App.start(new Intent(Intent.ACTION_MAIN), true);
        MainActivity a = c.get();
        QMainLayout m = a.m_layout;
        boolean[] cancelled = {false};
        // The cancel listener records the back key. The first press cancels an open alert and
        // hides it.
        a.m_AlertDlg.setDialog(new QAlertDlg.OnBtnClickListener() {
            public void clickCancel() { cancelled[0] = true; }
            public void clickOk() {}
        }, "?", false);
        a.onBackPressed();
        assertTrue(cancelled[0]);
        assertFalse(a.m_AlertDlg.isShown());

        // The add-to-group overlay is a global view held by the QUtil singleton; the next back
        // press only hides it.
        QPlayListAddGroupLayout overlay = QUtil.getInstance().getGlobalPlayListAddGroupLayout();
        overlay.showGroupList();
        assertTrue(overlay.isShown());
        a.onBackPressed();
        assertFalse(overlay.isShown());

        // Full screen plus a landscape configuration change hide the bottom bar. Back then leaves
        // full screen, asks for portrait and keeps the activity open.
        m.setFull(true);
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertFalse(bar(a, SAVELIST).isShown());
        a.onBackPressed();
        assertTrue(bar(a, SAVELIST).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(m.m_playerView.isFull());
        assertFalse(a.isFinishing());
    }

    @Test
    public void backKeyReturnsToPortalThenWalksHistoryThenExitsOnDoublePress() {
        MainActivity a = App.start(new Intent(Intent.ACTION_MAIN), true).get();
        QMainLayout m = a.m_layout;
        visit(m.m_webView, "http://www.service.example/mobile/board/101");
        bar(a, PLAYLIST).performClick();
        // Back order: from the playlist, back shows the page at the board; the next press walks
        // the history to home; the third press shows the exit toast without finishing.
        a.onBackPressed();
        assertTrue(m.m_webView.isShown());
        assertEquals("http://www.service.example/mobile/board/101", m.m_webView.getUrl());
        a.onBackPressed();
        assertEquals(home(), m.m_webView.getUrl());
        assertNull(ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertEquals("한번 더 누르시면\n프로그램이 종료됩니다", ShadowToast.getTextOfLatestToast());
        // After 2000 ms the earlier warning has lapsed, so the next press only warns again and the
        // press right after it finishes the activity.
        App.run(2000);
        a.onBackPressed();
        assertFalse("a press after 1.8 s only warns again", a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** The user went from the home page to url: the WebView's history, then the page's navigation as the client sees it. */
    static ShadowWebView visit(WebView web, String url) {
        // Waits for the home URL so that it becomes the first history entry.
        assertTrue(App.until(() -> web.getUrl() != null, 10000));
        ShadowWebView sw = shadowOf(web);
        sw.pushEntryToHistory(web.getUrl());
        // The client must return false for an ordinary page link, leaving the WebView to load it.
        // The shadow does not move, so the URL is pushed into the history by hand.
        assertFalse(link(web, url));
        sw.pushEntryToHistory(url);
        return sw;
    }

    static boolean link(WebView web, String url) {
        // Returns the app client's answer for url: true where the app handles the link itself,
        // false where the WebView should load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    static View bar(MainActivity a, int i) {
        // The bottom bar is the main layout's last child, and its children are the buttons in the
        // order of the constants above.
        return ((ViewGroup) a.m_layout.getChildAt(a.m_layout.getChildCount() - 1)).getChildAt(i);
    }

    static boolean splashShown(MainActivity a) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            // A splash is any shown direct child of the content view whose background was created
            // from R.drawable.loading; views without a background are skipped.
            if (v.isShown() && v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.loading) return true;
        }
        return false;
    }

    static <T> T find(View v, Class<T> type) {
        // Depth-first and pre-order: the view itself is checked before its children and the first
        // match wins. Null means no view of that type is in the tree.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }
}
