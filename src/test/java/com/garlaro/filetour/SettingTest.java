/*
 * Robolectric tests of the settings screen opened by deep link: toggle finds a row by its title
 * text and clicks the control beside it, and results are checked in the setting table through
 * PlayListTest.db, the site log, toasts and loaded pages. The second test shows the player and
 * mobile-data settings changing how a streaming link is handled: a chooser for the default player,
 * a warning dialog on mobile data for the dedicated one, and straight playback once the warning is
 * off. defaults runs before and after each test, since the settings persist between tests.
 */
package com.garlaro.filetour;

import static com.garlaro.filetour.PlayListTest.click;
import static com.garlaro.filetour.PlayListTest.db;
import static com.garlaro.filetour.PlayListTest.find;
import static com.garlaro.filetour.PlayListTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.garlaro.filetour.QSetting.QSettingData;
import com.garlaro.filetour.QSetting.QSettingViewItem;
import com.garlaro.filetour.UTIL.QUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Job 13: the settings screen, and the player and mobile-data settings taking effect. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    static final String SETTING = "filetour://open?type=setting";
    /**
     * The streaming link used by the player test: board 102, file 2001.
     */
    static final String STREAM = "filetour://open?type=streaming&userid=u1&boardidx=102&file_id=2001&buy_id=b1";
    ActivityController<MainActivity> c;
    MainActivity main;
    View screen;

    @Before
    @After
    public void defaults() { // the settings outlive a test: each starts and leaves them as shipped
        QSettingData s = QSettingData.getInstance();
        s.setUseAutoLogin(true);
        s.setUsePushData(true);
        s.setUsePushDataPreview(true);
        s.setUseDefaultPlayer(false);
        s.setUseWifiCheck(true);
    }

    @Test
    public void settingsScreen() throws Exception {
        open();
        // The mark is taken before the toggle, so the log holds only the request it causes.
        long mark = App.siteMark();
        toggle("자동 로그인");
        // The expected user-agent suffix is the advertising id followed by the device UUID.
        String ua = AdvertisingIdClient.getAdvertisingIdInfo(main).getId() + QUtil.getInstance().DeviceUuidFactory(main);
        assertTrue(App.until(() -> log(mark).contains("GET /auto_proc"), 5000));
        // The line must end right after the suffix, so the whole user agent is matched, not just a
        // prefix.
        assertTrue(log(mark).contains("TLS GET /auto_proc Range=null UA=Mozilla/5.0 __FILETOURAPP__" + ua + "\n"));
        toggle("이벤트와 혜택 알림 받기\n할인 정보 및 이벤트에 대한 정보 알림");
        toggle("알림 내용 미리보기");
        // The three toggles turned each value off, and one query joins them into one string.
        assertEquals("autologin 0 pushdata 0 preview 0", db("SELECT 'autologin '||autologin||' pushdata '||pushdata||' preview '||pushdatapreview FROM setting"));
        toggle("알림 내용 미리보기");
        assertEquals("1", db("SELECT pushdatapreview FROM setting"));

        // no SD card here: the toast, and storage stays internal
        toggle("외장메모리 (SD카드)\nSD카드 없음");
        assertEquals("외장메모리가 존재하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(QSettingData.getInstance().getUseSdcard());
        assertEquals("0", db("SELECT sdcard FROM setting"));

        click(screen, "최신버전");
        assertEquals("최신 버전 입니다.", ShadowToast.getTextOfLatestToast());
        ((QSettingViewItem) find(screen, "설치된 버전").getParent()).sendClick(); // what the text button's own listener calls

        // Logout loads the logout page and shows a dialog; confirming it hides the settings and
        // shows the web view.
        click(screen, "로그아웃");
        ShadowWebView web = shadowOf(main.m_layout.m_webView);
        assertEquals("http://www.service.example/mobile/logout", web.getLastLoadedUrl());
        ViewGroup dlg = QUtil.getInstance().getGlobalAlertDlg();
        assertNotNull(find(dlg, "로그아웃 되었습니다."));
        click(dlg, "확인");
        assertFalse(screen.isShown());
        assertTrue(main.m_layout.m_webView.isShown());
    }

    @Test
    public void playerChoiceAndMobileDataWarning() throws Exception {
        open();
        Application app = RuntimeEnvironment.getApplication();
        toggle("기본 플레이어");
        // The default player is stored as 1, and a streaming link then starts a chooser instead of
        // playing.
        assertEquals("1", db("SELECT defaultplayer FROM setting"));
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STREAM)));
        // peek leaves the activity queued so the next line can take it.
        assertTrue(App.until(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("플레이어를 선택해 주세요.", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://content.example/media/city.mp4", view.getDataString());
        assertEquals("video/*", view.getType());

        // the dedicated player on mobile data asks first, unless the warning is turned off
        toggle("전용 플레이어");
        assertEquals("0", db("SELECT defaultplayer FROM setting"));
        // Making a connected mobile network the active one is what triggers the warning for the
        // dedicated player.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STREAM)));
        ViewGroup dlg = QUtil.getInstance().getGlobalAlertDlg();
        assertTrue(App.until(dlg::isShown, 5000));
        assertNotNull(find(dlg, "무선랜(Wi-Fi)에 연결되지 않았습니다.\n이동통신망(3G/4G) 데이터로 사용 하시겠습니까?"));
        // Cancel leaves the player stopped, checked after 500 ms.
        click(dlg, "취소");
        App.run(500);
        assertFalse(main.m_layout.m_playerView.isPlaying());

        toggle("이동통신망 사용 알림");
        // With the warning off, wificheck is stored as 0 and the same link plays with no dialog.
        assertEquals("0", db("SELECT wificheck FROM setting"));
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STREAM)));
        assertTrue(App.until(() -> main.m_layout.m_playerView.isPlaying(), 5000));
        assertFalse(dlg.isShown());
        // The chooser was taken earlier, so null here means this link started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Keeps the controller, activity and settings layout for the test, and fails at once if the
     * screen is not shown.
     */
    void open() throws Exception {
        App.site();
        c = App.start(new Intent(Intent.ACTION_VIEW, Uri.parse(SETTING)), true);
        main = c.get();
        screen = main.m_layout.m_settingLayout;
        assertTrue(screen.isShown());
    }

    // A switch row: the button beside its title. A radio row: the image beside its label.
    void toggle(String title) {
        ((ViewGroup) find(screen, title).getParent()).getChildAt(1).performClick();
    }
}
