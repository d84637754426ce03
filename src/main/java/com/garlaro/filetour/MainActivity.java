/*
 * Hosts the whole app in one portrait activity: onCreate prepares storage and utilities, puts up a
 * loading cover, and then builds the UI either at once or after runtime permissions are granted.
 * init creates the shared alert dialog, the playlist group picker and the main layout, registers
 * them with QUtil, and adds them as stacked content views in a set order so that later ones draw
 * on top. Incoming intents, whether deep-link URIs or extras, choose which main view to show or
 * queue items through sendInsertData. Back presses walk a priority chain of overlays and views,
 * and lifecycle callbacks reach the main layout only once it exists.
 */
package com.garlaro.filetour;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garlaro.filetour.QPlayList.QPlayListAddGroupLayout;
import com.garlaro.filetour.QSetting.QSettingData;
import com.garlaro.filetour.UTIL.QAlertDlg;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QExternalStorage;
import com.garlaro.filetour.UTIL.QUtil;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * When true, init switches the main layout to the saved list right after creating it.
     */
    boolean m_startDownloadView = false;
    QMainLayout m_layout;

    /**
     * Armed by the first back press in exit_call and cleared 1800 ms later; a second press while
     * armed finishes the activity.
     */
    private boolean m_bUserWantExit = false;
    /**
     * Lets only the first finished page load hide the loading covers.
     */
    private boolean m_initPage = true;
    private FrameLayout m_firstLoading;
    private FrameLayout m_secondLoading;
    /**
     * Remembers whether the player was running when the window lost focus, so regaining focus
     * resumes playback only in that case.
     */
    private boolean m_playingVideo = false;

    private QPlayListAddGroupLayout m_listAddGroupLayout;
    QAlertDlg m_AlertDlg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Before Lollipop the WebView cookie store needs CookieSyncManager created before any
        // sync; later versions use CookieManager.flush instead, as in OnPageLodingFinish.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.createInstance(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getApplicationContext().getExternalCacheDir().mkdir();
        QExternalStorage.getInstance();

        QExternalStorage externalStorage = QExternalStorage.getInstance();
        externalStorage.init();

        QUtil util = QUtil.getInstance();
        util.init(this);

        QUtil.getInstance().setStatusBarColor(0xff0275f4);


        // The first cover is added now so it shows while permissions are pending; the second is
        // added later in init above the main layout, so both hide the UI until a page finishes or
        // 2.5 s pass.
        m_firstLoading = new FrameLayout(this);
        this.addContentView(m_firstLoading, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        m_firstLoading.setBackgroundResource(R.drawable.loading);

        m_secondLoading = new FrameLayout(this);
        m_secondLoading.setBackgroundResource(R.drawable.loading);

        // Runtime permissions exist from Marshmallow on; older versions grant them at install, so
        // the UI is built at once.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            init();
        } else {
            checkPermission();
        }


        // Keeps the previous default handler; the wrapper installed here forwards every uncaught
        // exception to it, and onDestroy puts it back.
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new MainActivity.UncaughtExceptionHandlerApplication());
    }

    /**
     * Builds all UI and shared singletons; it runs only once the needed permissions are held, and
     * m_layout stays null until then, which the other callbacks check before touching it.
     */
    private void init() {
        QSettingData.getInstance().initUseData();

        QDataBase db = QDataBase.getInstance();
        db.init(this);

        m_AlertDlg = new QAlertDlg(this);
        QUtil.getInstance().setGlobalAlertDlg(m_AlertDlg);

        // Group picker used when adding items to a playlist; its add and create callbacks open the
        // group dialogs, and picking a group stores copies of the pending items.
        m_listAddGroupLayout = new QPlayListAddGroupLayout(this) {
            @Override
            public void clickClose() {

            }

            @Override
            public void clickAdd() {
                showCreateGroup();
            }

            @Override
            public void clickText(String text, ArrayList<QDataBase.content> gcon) {
                // Takes the first line of the tapped entry as the group name, so "Drama\n3 items"
                // gives "Drama"; the toast shows that label, and the default playlist label is
                // then mapped to the database's now-playing group name.
                String groupname = text.split("\n")[0];
                QUtil.getInstance().showToastMessage("'" + groupname + "' 그룹에 재생목록이 추가되었습니다.");
                if(groupname.equals("기본 재생목록")) groupname = QDataBase.NOWPLAYLIST_GROUP_NAME;
                if(gcon != null) {
                    for(int i=0; i<gcon.size(); i++) {
                        // Each item is copied so the stored entry gets the chosen group without
                        // changing the caller's list; the pending list is cleared only when one
                        // was passed.
                        QDataBase.content con = new QDataBase.content();
                        con.copy(gcon.get(i));
                        con.m_groupname = groupname;

                        QUtil.getInstance().getGlobalPlayListLayout().insertItem(con, true);
                    }
                    m_listAddGroupLayout.clearContent();
                }
            }

            @Override
            public void createPlayList() {
                showGroupList();
            }
        };
        QUtil.getInstance().setGlobalPlayListAddGroupLayout(m_listAddGroupLayout);


        // Added after the first cover so it draws above it; the second cover then goes on top to
        // keep it hidden until loading ends.
        m_layout = new QMainLayout(this);
        this.addContentView(m_layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        m_layout.setDisabledGoBackFoward(false,false);
        if(m_startDownloadView) {
            m_layout.setShowType(QMainLayout.SHOW_TYPE_SAVELIST);
            m_layout.showTypeView();
        }

        this.addContentView(m_secondLoading, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        m_layout.setOnMainLayoutListener(new QMainLayout.MainLayoutListener() {
            @Override
            public void OnPageLodingFinish(WebView webView) {
                // Only the first finished page hides the covers, while cookies are written to
                // storage after every page load.
                if(m_initPage) {
                    m_initPage = false;
                    m_firstLoading.setVisibility(View.GONE);
                    m_secondLoading.setVisibility(View.GONE);
                }

                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.getInstance().sync();
                else {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.flush();
                }
            }

            @Override
            public void closeApp() {
                sendClose();
            }
        });

        // The alert dialog and the group picker are added after the main layout and covers so they
        // overlay everything; both start hidden.
        this.addContentView(m_AlertDlg, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        m_AlertDlg.setVisibility(View.GONE);

        // A result of 0 opens the saved list and drops the covers at once instead of waiting for a
        // page load.
        int bIsWifiConnected = QUtil.getInstance().isWifiConnected();
        if(bIsWifiConnected == 0) {
            m_layout.setShowType(QMainLayout.SHOW_TYPE_SAVELIST);
            m_layout.showTypeView();
            m_firstLoading.setVisibility(View.GONE);
            m_secondLoading.setVisibility(View.GONE);
        }

        this.addContentView(m_listAddGroupLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        m_listAddGroupLayout.setVisibility(View.GONE);


        // The launch intent is handled here, not in onCreate, because intentCheck ignores intents
        // while m_layout is null.
        Intent intent = getIntent();
        intentCheck(intent);

        // Fallback that removes the covers after 2.5 s even if no page has finished loading.
        Handler loadingHandler = new Handler();
        loadingHandler.postDelayed(new Runnable() {
            public void run() {
                m_firstLoading.setVisibility(View.GONE);
                m_secondLoading.setVisibility(View.GONE);
            }
        }, 2500);
    }

    /**
     * Skips this class's back handling and runs the default back action, which finishes the
     * activity.
     */
    public void sendClose() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Before init the layout is null, so back does only the default action.
        if(m_layout == null) super.onBackPressed();
        else {

            // Priority order: close the alert, then the group picker, then leave full screen, then
            // per-view navigation; each press handles only the first case that matches.
            if (m_AlertDlg.isShown()) {
                m_AlertDlg.sendClickCancel();
            } else if(m_listAddGroupLayout.isShown()) {
                m_listAddGroupLayout.sendClickCancel();
            } else if (m_layout.isFull()) {
                m_layout.setFull(false);
            } else {
                int bIsWifiConnected = QUtil.getInstance().isWifiConnected();
                // The same 0 result as in init means there is no web history to walk, so back goes
                // straight to the double-press exit.
                if(bIsWifiConnected == 0) {
                    exit_call();
                } else {
                    int showType = m_layout.getShowType();
                    switch (showType) {
                        case QMainLayout.SHOW_TYPE_WEBVEW:
                            // Walks back through the web history; with none left it arms or
                            // performs the exit, and the go-back button state is refreshed either
                            // way.
                            if (m_layout.m_webView.canGoBack()) {
                                m_layout.m_webView.goBack();
                            } else {
                                exit_call();
                            }
                            m_layout.setGobackButton();
                            break;

                        case QMainLayout.SHOW_TYPE_SAVELIST:
                            m_layout.setShowType(QMainLayout.SHOW_TYPE_WEBVEW);
                            m_layout.showTypeView();
                            break;

                        case QMainLayout.SHOW_TYPE_PLAYLIST:
                            // In the playlist a press first leaves edit mode, and a second press
                            // returns to the web view.
                            if (QUtil.getInstance().getGlobalPlayListLayout().isEditing()) {
                                QUtil.getInstance().getGlobalPlayListLayout().setEditList(false);
                            } else {
                                m_layout.setShowType(QMainLayout.SHOW_TYPE_WEBVEW);
                                m_layout.showTypeView();
                            }
                            break;


                        case QMainLayout.SHOW_TYPE_SETTING:
                            m_layout.setShowType(QMainLayout.SHOW_TYPE_WEBVEW);
                            m_layout.showTypeView();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Double-press exit: the first call shows a toast and arms the flag for 1800 ms, and a second
     * call inside that window runs the default back action; presses at 0 and 1000 ms exit, while
     * presses at 0 and 2000 ms only rearm.
     */
    private void exit_call()
    {
        if(m_bUserWantExit) {
            super.onBackPressed();
            return;
        }

        m_bUserWantExit = true;
        QUtil.getInstance().showToastMessage("한번 더 누르시면\n프로그램이 종료됩니다");
        Handler exitHandler = new Handler();
        exitHandler.postDelayed(new Runnable() {
            public void run() {
                m_bUserWantExit = false;
            }
        }, 1800);
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission(){
        // The request is skipped only if all four permissions are already granted.
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.EXPAND_STATUS_BAR) == PackageManager.PERMISSION_GRANTED) {
            init();
        } else {
            if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            }
            // Request code 1 is what onRequestPermissionsResult matches.
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.EXPAND_STATUS_BAR}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:{
                // Only the first two results are checked, which are read and write external
                // storage in request order, so the phone-state and status-bar results don't block
                // init; on denial a toast is shown and init is not called.
                if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    QUtil.getInstance().showToastMessage("퍼미션 허용안됨");
                }
                return;
            }
        }

    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intentCheck(intent);
    }

    /**
     * Dispatches on the URI query parameter type for deep links, or on extras when there is no
     * URI.
     */
    private void intentCheck(Intent _intent) {
        if(m_layout == null) return;
        if(_intent == null) return;

        Uri uri = _intent.getData();

        if(uri != null) {
            String sType = uri.getQueryParameter("type");
            String userid, boardidx, fileidx, buyid;
            if(null != sType) {
                // download, streaming and addlist all read userid, boardidx, file_id and buy_id
                // for sendInsertData; they differ only in target group and input type: the
                // download group, the current now-playing group, or a group named tmp for the
                // playlist.
                if (sType.equals("download")) {
                    userid = uri.getQueryParameter("userid");
                    boardidx = uri.getQueryParameter("boardidx");
                    fileidx = uri .getQueryParameter("file_id");
                    buyid = uri.getQueryParameter("buy_id");
                    m_layout.sendInsertData(userid, boardidx, QDataBase.DOWNLOAD_GROUP_NAME, QMainLayout.INPUT_TYPE_DOWNLOAD, fileidx, buyid);
                    m_layout.setShowType(QMainLayout.SHOW_TYPE_SAVELIST);
                    m_layout.showTypeView();

                } else if (sType.equals("streaming")) {
                    userid = uri.getQueryParameter("userid");
                    boardidx = uri.getQueryParameter("boardidx");
                    fileidx = uri .getQueryParameter("file_id");
                    buyid = uri.getQueryParameter("buy_id");

                    m_layout.sendInsertData(userid, boardidx, QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname(), QMainLayout.INPUT_TYPE_NOW_LIST, fileidx, buyid);

                } else if (sType.equals("addlist")) {
                    userid = uri.getQueryParameter("userid");
                    boardidx = uri.getQueryParameter("boardidx");
                    fileidx = uri .getQueryParameter("file_id");
                    buyid = uri.getQueryParameter("buy_id");
                    m_layout.sendInsertData(userid, boardidx, "tmp", QMainLayout.INPUT_TYPE_PLAYLIST, fileidx, buyid);

                } else if (sType.equals("savelist")) {
                    m_layout.setShowType(QMainLayout.SHOW_TYPE_SAVELIST);
                    m_layout.showTypeView();

                } else if (sType.equals("downlist")) {
                    // downlist opens the same saved list as savelist.
                    m_layout.setShowType(QMainLayout.SHOW_TYPE_SAVELIST);
                    m_layout.showTypeView();

                } else if (sType.equals("setting")) {
                    m_layout.setShowType(QMainLayout.SHOW_TYPE_SETTING);
                    m_layout.showTypeView();

                } else if (sType.equals("playlist")) {
                    m_layout.setShowType(QMainLayout.SHOW_TYPE_PLAYLIST);
                    m_layout.showTypeView();
                }

            }
        } else {
            // Without a URI, a type extra of mini hands the mini player's file index, directory,
            // buy id and position (0 when absent) to stopMiniPlayer, and nothing else is checked.
            String sType = _intent.getStringExtra("type");
            if(null != sType && sType.equals("mini")) {
                String idx, dir, buyid;
                long playtime;
                idx = _intent.getStringExtra("fileidx");
                dir = _intent.getStringExtra("dir");
                buyid = _intent.getStringExtra("buyid");
                playtime = _intent.getLongExtra("playtime", 0);
                m_layout.m_playerView.stopMiniPlayer(idx, dir, buyid, playtime, false);
                return;
            } else {
                Bundle extras= _intent.getExtras();
                if(extras != null) {

                    // Any non-null downNoti extra opens the saved list, whatever its value.
                    String tmp = extras.getString("downNoti");
                    if(tmp != null) {
                        m_layout.setShowType(QMainLayout.SHOW_TYPE_SAVELIST);
                        m_layout.showTypeView();
                    }
                }
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each lifecycle callback reaches the layout only after init has created it.
        if(m_layout != null)
            m_layout.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(m_layout != null)
            m_layout.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(m_layout != null)
            m_layout.onResume();
        // Before Lollipop, cookie syncing runs only while the activity is in the foreground;
        // onPause stops it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(m_layout != null)
            m_layout.onPause();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(m_layout != null)
            m_layout.onDestroy();
        // The next activity wraps the handler this one found, not this one.
        Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // layout is not created until permissions are granted
        if(m_layout == null) return;

        if (hasFocus) {
            if (m_playingVideo) {
                m_layout.m_playerView.play();

            }
        } else {
            m_playingVideo = m_layout.m_playerView.isPlaying();
            if(m_layout.m_playerView.isFull()) m_layout.m_playerView.pause();
        }
    }

    /**
     * Installed as the default handler, it adds no handling of its own and passes every exception
     * to the handler that was the default before onCreate.
     */
    class UncaughtExceptionHandlerApplication implements Thread.UncaughtExceptionHandler {

        public void uncaughtException(Thread thread, Throwable ex) {
            mUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    }
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
}
