/*
 * Builds the app's main screen as a vertical stack: a video player on top, then a web view,
 * download list, playlist, settings page and network-error page, and a bottom button bar. Only one
 * content panel shows at a time; setShowType stores the choice and showTypeView applies it. Web
 * pages trigger app actions by navigating to "apps" scheme URLs, which OnUrlLoading turns into
 * sendInsertData calls. sendInsertData fetches content info on a worker thread and posts the
 * result to m_insertListHandler, which fills the download, now-playing or playlist-group lists on
 * the UI thread. Connectivity broadcasts, orientation changes and player callbacks switch between
 * normal and full-screen layouts through setFull, and the host activity must forward its lifecycle
 * calls to the protected onStart/onResume/onPause/onStop/onDestroy methods.
 */
package com.garlaro.filetour;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.garlaro.filetour.QNetworkError.QNetworkErrorLayout;
import com.garlaro.filetour.QPlayList.QPlayListLayout;
import com.garlaro.filetour.QPlayer.QNowPlayListLayout;
import com.garlaro.filetour.QPlayer.QPlayerView;
import com.garlaro.filetour.QSetting.QSettingData;
import com.garlaro.filetour.QSetting.QSettingLayout;
import com.garlaro.filetour.SaveList.QDownloadLayout;
import com.garlaro.filetour.UTIL.QAlertDlg;
import com.garlaro.filetour.UTIL.QContentCreater;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QHttp;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QOrientationEventListener;
import com.garlaro.filetour.UTIL.QUtil;
import com.garlaro.filetour.WebView.QPlayerWebViewClient;
import com.garlaro.filetour.WebView.QWebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class QMainLayout extends LinearLayoutCompat{
    /**
     * Input types say where fetched content goes. They also serve as Message.what in
     * m_insertListHandler, so they must stay distinct from INIT_WEBVIEW.
     */
    public static final int INPUT_TYPE_DOWNLOAD = 0;
    public static final int INPUT_TYPE_NOW_LIST = 1;
    public static final int INPUT_TYPE_PLAYLIST = 2;

    /**
     * Panel selectors stored in m_showType and switched on by showTypeView and setGobackButton.
     */
    public static final int SHOW_TYPE_WEBVEW = 0;
    public static final int SHOW_TYPE_SAVELIST = 1;
    public static final int SHOW_TYPE_PLAYLIST = 2;
    public static final int SHOW_TYPE_SETTING = 3;

    /**
     * Message code for loading the first web page. It is kept apart from the input types 0 to 2
     * because the handler dispatches both kinds on msg.what.
     */
    public static final int INIT_WEBVIEW = 100;

    /**
     * Bottom bar buttons are created in initBottomBar and wired in setButtonAction. Of the six,
     * only m_btnPlaylist gets no setUseTouch pressed or disabled images.
     */
    private QImageButton m_btnGoBack;
    private QImageButton m_btnGoForward;
    private QImageButton m_btnPurchaseList;
    private QImageButton m_btnSaveList;
    private QImageButton m_btnLogin;
    private QImageButton m_btnPlaylist;

    /**
     * Each of these panels is created by an init method during construction and added as a child
     * in call order, which fixes its position in the vertical stack.
     */
    public QPlayerView  m_playerView;
    public QWebView m_webView;
    private QPlayerWebViewClient m_webViewclient;
    public QDownloadLayout m_downloadLayout;
    public QPlayListLayout m_playlistLayout;

    private QOrientationEventListener m_orien;
    private QNetworkErrorLayout m_networkErrorLayout;
    public QSettingLayout m_settingLayout;

    /**
     * Starts on the web view panel. Setting it alone changes nothing on screen until showTypeView
     * runs.
     */
    private int m_showType = SHOW_TYPE_WEBVEW;
    /**
     * Filled on the worker thread as the advertising id followed directly by the device UUID
     * string. It is read on the UI thread when the user agent is built for the first page load.
     */
    private String m_uuid = "";
    private Activity m_activity;

    private View m_decorView;
    private LinearLayoutCompat m_bottomBar;
    /**
     * Becomes true on the first connected broadcast, so the advertising-id lookup starts only
     * once. Later connected broadcasts reload the page instead.
     */
    private boolean m_bInitWebView = false;
    /**
     * Player height in the normal layout, a 16:9 share of the device width. For example, a 1080 px
     * wide device gives 1080*9/16 = 607 with integer division. setFull(false) restores it.
     */
    private int m_defaultheight;

    /**
     * Callbacks to the host: OnPageLodingFinish is forwarded from the web client's page-finished
     * event, and closeApp comes from the network-error page's "after" button.
     */
    public interface MainLayoutListener
    {
        public void OnPageLodingFinish(WebView view);
        public void closeApp();
    }
    /**
     * Can be null; both places that use it check first.
     */
    MainLayoutListener m_mainLayoutListener;

    public void setOnMainLayoutListener(MainLayoutListener listener)
    {
        m_mainLayoutListener = listener;
    }

    public QMainLayout(Context context) {
        this(context, null, 0);
    }

    public QMainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Java runs the field initializers (m_receiver and the listener fields) after super() and
     * before this body, so they are already set when initPlayer and initDownloadLayout hand them
     * out. Children are added in the order player, web view, download, playlist, settings, error
     * page, bottom bar, which is their top-to-bottom order.
     */
    public QMainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Throws ClassCastException if the context is not an Activity; window, orientation and
        // receiver handling all depend on it.
        m_activity = (Activity)context;

        m_decorView = m_activity.getWindow().getDecorView();
        // Rotating to portrait leaves full screen and rotating to landscape enters it. The
        // listener only runs while enabled, which the player's show callback and onResume control.
        m_orien = new QOrientationEventListener(context);

        m_orien.setOrientationChangedListener(new QOrientationEventListener.OnOrientationChangedListener() {
            @Override
            public void OnPortrait() {
                setFull(false);
            }
            @Override
            public void OnLandscape() {
                setFull(true);
            }
        });

        initPlayer(context);

        initWebView(context);
        initDownloadLayout(context);
        initPlaylistLayout(context);
        initSettingLayout(context);
        initNetWorkError(context);
        initBottomBar(context);

        this.setOrientation(LinearLayoutCompat.VERTICAL);

        // Must follow initBottomBar, because it attaches click listeners to the buttons created
        // there.
        setButtonAction();

        // Publishes these layouts through the QUtil singleton so other components can reach them;
        // showTypeView later reads the playlist layout back this way.
        QUtil.getInstance().setGlobalDownloadLayout(m_downloadLayout);
        QUtil.getInstance().setGlobalPlayListLayout(m_playlistLayout);
        m_connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        m_intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver is typically called soon
        // after registering with the current state, and that call starts the first page load.
        context.registerReceiver(m_receiver,m_intentFilter);
    }

    ConnectivityManager m_connectivityManager;
    IntentFilter m_intentFilter;

    /**
     * Runs on each connectivity change. When a network is connected or connecting, it enables the
     * purchase and login buttons and starts the first load or reloads the page; otherwise it
     * disables them. Either way, showTypeView then switches between the web view and the error
     * page. Any exception is swallowed.
     */
    BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager connMgr = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr != null) {
                    NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

                    if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
                        m_btnPurchaseList.setDisabled(false);
                        m_btnLogin.setDisabled(false);

                        // First connection only: the flag is set before the thread starts, so a
                        // second broadcast arriving mid-lookup takes the reload branch instead of
                        // starting another lookup.
                        if (m_bInitWebView == false) {
                            m_bInitWebView = true;

                            // getAdvertisingIdInfo blocks and throws if called on the main thread,
                            // so the lookup runs on its own thread.
                            Thread td = new Thread() {
                                @Override
                                public void run() {

                                    AdvertisingIdClient.Info idInfo = null;
                                    try {
                                        idInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient
                                                .getAdvertisingIdInfo(m_activity);
                                    } catch (IOException e) {
                                        // Unrecoverable error connecting to Google Play services (e.g.,
                                        // the old version of the service doesn't support getting AdvertisingId).
                                        e.printStackTrace();
                                    } catch (GooglePlayServicesNotAvailableException e) {
                                        // Google Play services is not available entirely.
                                        e.printStackTrace();
                                    } catch (GooglePlayServicesRepairableException e) {
                                        // Encountered a recoverable error connecting to Google Play services.
                                        e.printStackTrace();
                                    }

                                    // If any of the three lookups failed, idInfo stays null and
                                    // this path posts nothing. The flag is already set, so later
                                    // broadcasts only reload.
                                    if (idInfo != null) {
                                        m_uuid = idInfo.getId();
                                        m_uuid = m_uuid + QUtil.getInstance().DeviceUuidFactory(m_activity).toString();

                                        // Posting to the handler moves the web view work back to
                                        // the thread that created this layout, since the handler
                                        // was built with the no-argument constructor.
                                        Message msg = m_insertListHandler.obtainMessage(INIT_WEBVIEW);
                                        m_insertListHandler.sendMessage(msg);
                                    }
                                }
                            };
                            td.start();
                        } else {
                            // A reconnection after the first load refreshes whatever page is
                            // current.
                            m_webView.reload();
                        }
                    } else {
                        m_btnPurchaseList.setDisabled(true);
                        m_btnLogin.setDisabled(true);
                    }
                    // Runs for both connected and disconnected states, so the error page appears
                    // or disappears to match the new state.
                    showTypeView();
                }
            }catch (Exception e)
            {

            }
        }
    };

    /**
     * Shared by the download layout and the full-screen player controls, so plays and deletes
     * started from either place take the same path.
     */
    private QDownloadLayout.OnClickDownloadListener m_onClickDownloadListener = new QDownloadLayout.OnClickDownloadListener() {
        @Override
        public void onClickPlay(QListItemView item) {

            try {
                // The file is looked up from the content's directory and file name; playback is
                // attempted only if it exists on disk.
                File filexist = new File(item.getContent().m_dir, item.getContent().getFilename());
                if (filexist.exists()) {
                    // If the content is already in the now-playing list, that entry is played as
                    // is. Otherwise a copy is inserted into the current now-playing group first.
                    QListItem litem = m_playerView.getControlView().findPlayList(item.getContent());

                    if (litem != null) {
                        m_playerView.setVideoSrc(litem.getContent());
                    } else {
                        QDataBase.content orgcontent = item.getContent();
                        // A copy is built so the download item keeps its own group name; only the
                        // copy's m_groupname is set to the now-playing group.
                        QDataBase.content content = new QDataBase.content();
                        content.setContent(orgcontent.m_groupname, orgcontent.m_userid, orgcontent.m_fileidx, orgcontent.m_boardidx,
                                orgcontent.m_dir, orgcontent.m_filename, orgcontent.m_duration, orgcontent.m_fsize,
                                orgcontent.m_order, orgcontent.m_expiredate, orgcontent.m_cate, orgcontent.m_imgurl, orgcontent.m_playtime, orgcontent.m_buyid);
                        content.m_groupname = QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname();
                        // When the insert reports false, a toast is shown and nothing plays.
                        boolean insert = m_playerView.insertPlayList(content, true);
                        if (insert == false) {
                            QUtil.getInstance().showToastMessage("목록을 찾을수 없습니다.");
                        } else {
                            m_playerView.setVideoSrc(content);
                        }
                    }
                } else {
                    QUtil.getInstance().showToastMessage("동영상 파일이 존재하지 않습니다.");
                }
            }catch (Exception e)
            {

            }
        }

        @Override
        public void onClickLogo() {
            // The logo sends the web view to the service's main page and brings that panel
            // forward.
            m_webView.loadUrl("http://www.service.example/mobile/main");
            setShowType(SHOW_TYPE_WEBVEW);
            showTypeView();
        }

        @Override
        public void onClickClose() {
            setShowType(SHOW_TYPE_WEBVEW);
            showTypeView();
        }

        // Returns false only when the content is in the now-playing list and is its play item. If
        // it is in the list but not playing, it is first removed from the full-screen playlist
        // view; if it is not in the list, true is returned at once.
        @Override
        public boolean onClickDelete(QListItem item) {

            QListItem litem = m_playerView.getControlView().findPlayList(item.getContent());
            if(litem != null)
            {
                if(litem.isPlayItem())
                {
                    return false;
                }else
                {
                    m_playerView.getControlView().getControlFull().getPlayListLayout().getListView().deleteList(litem.getContent());
                }
            }
            return true;
        }
    };

    /**
     * Handles events from the playlist panel m_playlistLayout.
     */
    QPlayListLayout.OnPlayListEventListener m_onPlayListEventListener = new QPlayListLayout.OnPlayListEventListener()
    {
        @Override
        public void OnPlay(QListItemView item) {
            try {
                String inputvideogroup = QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname();

                // Loads the chosen item's group into the now-playing list before starting
                // playback, so the player plays within that group.
                QUtil.getInstance().getGlobalNowPlayListLayout().readPlayList(item.getContent().m_groupname);

                m_playerView.setVideoSrc(item.getContent());
            }catch (Exception e)
            {

            }
        }

        @Override
        public void onClickLogo() {
            m_webView.loadUrl("http://www.service.example/mobile/main");
            setShowType(SHOW_TYPE_WEBVEW);
            showTypeView();
        }

        @Override
        public void onClickClose() {
            setShowType(SHOW_TYPE_WEBVEW);
            showTypeView();
        }

        @Override
        public boolean onClickDelete(String groupname) {

            // Deleting a group reloads the now-playing list for that group name, and the method
            // returns false in every case.
            QUtil.getInstance().getGlobalNowPlayListLayout().readPlayList(groupname);

            return false;
        }
    };

    /**
     * userid, boardidx and groupname must be non-null or only a toast is shown; fileidx and buyid
     * may be null. The worker issues a GET to the downinfo path with board index then user id. Any
     * response other than "ERROR" is posted with what set to type; for example, type
     * INPUT_TYPE_NOW_LIST (1) posts what 1 and lands in the handler's list branch.
     */
    public void sendInsertData(String userid, String boardidx,String groupname,int type,String fileidx, String buyid)
    {
        if(userid != null && boardidx != null && groupname != null ) {
            // Parameters reach the worker through GetDataThread fields instead of captured locals,
            // and are read back through its getters inside run.
            GetDataThread thread = new GetDataThread() {
                @Override
                public void run() {
                    QHttp http = new QHttp();

                    String url = String.format("%s/%s/%s","http://www.service.example/mobile/contents/downinfo",
                                                                getBoardIdx(), getUserid());
                    String data = http.ConnectGet(url);

                    if (!data.equals("ERROR"))
                    {
                        // The type is sent both as what and in the bundle; the handler branches on
                        // what first, then reads the bundle's type for the list case.
                        Message msg = m_insertListHandler.obtainMessage(getType());
                        Bundle bundle = new Bundle();
                        bundle.putString("data", data);
                        bundle.putString("groupname", getGroupName());
                        bundle.putInt("type", getType());
                        bundle.putString("fileidx",getFileidx());
                        bundle.putString("buyid", getBuyid());
                        msg.setData(bundle);
                        // Delivered after a 10 ms delay on the handler's thread, where the views
                        // may be changed.
                        m_insertListHandler.sendMessageDelayed(msg, 10);
                    }
                }
            };

            // Must come before start(), which makes the stored fields visible to run on the new
            // thread.
            thread.setContentData(userid, boardidx,groupname,type,fileidx,buyid);
            thread.start();
        }
        else
        {
            QUtil.getInstance().showToastMessage("사용자 정보를 가져올수 없습니다.");
        }
    }

    /**
     * Plain holder thread: setContentData stores the request before start(), and run in the
     * subclass reads the values through the getters.
     */
    private class GetDataThread extends Thread
    {
        private String m_userid;
        private String m_boardidx;
        private String m_groupname;
        private String m_buyid;
        private String m_fileidx;

        private int m_type;
        public void setContentData(String userid,String boardidx,String groupname,int type,String fileidx, String buyid)
        {
            m_userid = userid;
            m_boardidx = boardidx;
            m_type = type;
            m_groupname = groupname;
            m_fileidx = fileidx;
            m_buyid = buyid;
        }

        public String getUserid()
        {
            return m_userid;
        }
        public String getBoardIdx()
        {
            return m_boardidx;
        }
        public int getType()
        {
            return m_type;
        }
        public String getGroupName() { return m_groupname; }
        public String getFileidx() { return m_fileidx; }
        public String getBuyid() { return m_buyid; }
    }

    /**
     * Runs on the thread that built this layout. It handles both the first-page signal and the
     * list results posted by sendInsertData.
     */
    Handler m_insertListHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Only a repeated web view start is dropped; each queued list result is handled.
            if(msg.what == INIT_WEBVIEW)
                m_insertListHandler.removeMessages(msg.what);

            if(msg.what == INIT_WEBVIEW)
            {
                // Loads only when the web view has no URL yet, so an INIT_WEBVIEW arriving after a
                // page has loaded changes nothing.
                if (m_webView.getUrl() == null) {
                    String userAgent = m_webView.getSettings().getUserAgentString();

                    // The user agent gets a space, the app version, a marker token and m_uuid
                    // appended to the default string, so the server can identify the app and the
                    // device.
                    m_webView.getSettings().setUserAgentString(userAgent + " " + Constant.APP_VERSION + " __FILETOURAPP__" + m_uuid);

                    String webUrl = "";
                    // Gives "?auto=Y" when auto login is on in settings and "?auto=N" otherwise.
                    String auto = String.format("?auto=%s", QSettingData.getInstance().getUseAutoLogin() ? "Y" : "N");
                    webUrl = "http://www.service.example/mobile/main" + auto;

                    m_webView.loadUrl(webUrl);
                }
            }else {

                // List branch: the bundle carries the raw response plus the group, type, file
                // index and purchase id given to sendInsertData.
                Bundle bundle = msg.getData();
                String result = bundle.getString("data");
                String groupname = bundle.getString("groupname");
                int type = bundle.getInt("type");
                String fileidx = bundle.getString("fileidx");
                String buyid = bundle.getString("buyid");

                // QContentCreater parses the response for this group, type and purchase id. A
                // negative status, or a null list, ends the message with no change and no message
                // to the user.
                QContentCreater content = new QContentCreater(result, groupname, type, buyid);
                if (content.getStatus() >= 0) {
                    ArrayList<QDataBase.content> contentlist = content.getContentArrayList();

                    if (contentlist != null) {
                        // Playlist requests insert nothing here; the parsed list goes to the group
                        // picker, which then shows its groups.
                        if(type == INPUT_TYPE_PLAYLIST)
                        {
                            QUtil.getInstance().getGlobalPlayListAddGroupLayout().setContent(contentlist);
                            QUtil.getInstance().getGlobalPlayListAddGroupLayout().showGroupList();
                        }
                        else {
                            switch (type) {
                                // Each parsed item is added to the download list, and the save
                                // list button switches to its "new" image before the toast.
                                case INPUT_TYPE_DOWNLOAD: {
                                    for (int i = 0; i < contentlist.size(); i++) {
                                        QDataBase.content item = contentlist.get(i);
                                        m_downloadLayout.insertItem(item, true);
                                    }
                                    m_btnSaveList.setImageResource(R.drawable.btnsavelist_new);

                                    QUtil.getInstance().showToastMessage("다운로드 목록이 추가되었습니다.");

                                }
                                break;

                                // Picks what to play: the first item that was inserted or already
                                // present, then replaced by any item whose file index equals the
                                // requested one. For example, with items A (file 3) and B (file 7)
                                // and a request for "7", the choice is first A, then B. If no item
                                // was inserted or found, setVideoSrc receives null.
                                case INPUT_TYPE_NOW_LIST: {
                                    QDataBase.content nowcontent = null;
                                    for (int i = 0; i < contentlist.size(); i++) {
                                        QDataBase.content item = contentlist.get(i);

                                        boolean insert = m_playerView.insertPlayList(item, true);

                                        if (insert == false) {
                                            QListItem litem = m_playerView.getControlView().findPlayList(item);
                                            if (litem == null) {
                                                QUtil.getInstance().showToastMessage("컨텐츠를 찾을 수 없습니다.");
                                            } else {
                                                if (nowcontent == null) {
                                                    nowcontent = litem.getContent();
                                                }
                                                // equals is called on the item's index with the
                                                // request's index as the argument, so a null request
                                                // index simply never matches.
                                                if (litem.getContent().m_fileidx.equals(fileidx)) {
                                                    nowcontent = litem.getContent();
                                                }
                                            }
                                        } else {
                                            if (nowcontent == null) {
                                                nowcontent = item;
                                            }
                                            if (item.m_fileidx.equals(fileidx)) {
                                                nowcontent = item;
                                            }
                                        }
                                    }

                                    m_playerView.setVideoSrc(nowcontent);
                                }
                                break;
                                // Reached for any type other than 0 or 1, since type 2 is handled
                                // before this switch.
                                default:
                                    QUtil.getInstance().showToastMessage("목록을 찾을 수 없습니다.");
                                    break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Creates the web view, clears its history, cache and form data, enables JavaScript, wide
     * viewport and overview mode, and routes navigation through m_webViewclient. Exceptions are
     * swallowed, so any step after a failure is left undone.
     */
    private void initWebView(Context context)
    {
        try {
            m_webView = new QWebView(context);

            this.addView(m_webView);

            m_webViewclient = new QPlayerWebViewClient((Activity) context, m_OnUrlLoadingListener);

            m_webView.clearHistory();
            m_webView.clearCache(true);
            m_webView.clearFormData();

            m_webView.getSettings().setUseWideViewPort(true);
            m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            m_webView.getSettings().setLoadWithOverviewMode(true);
            m_webView.getSettings().setSupportMultipleWindows(true);
            m_webView.getSettings().setAppCacheEnabled(true);
            m_webView.getSettings().setBuiltInZoomControls(false);
            m_webView.getSettings().setJavaScriptEnabled(true);

            // This later call leaves multiple-window support off, since the last setting applied
            // wins.
            m_webView.getSettings().setSupportMultipleWindows(false);

            // A 100 percent text zoom keeps the system font size from rescaling pages; this
            // applies on API levels above 14.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                m_webView.getSettings().setTextZoom(100);
            }
            // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setAcceptThirdPartyCookies(m_webView, true);
            }

            m_webView.setWebChromeClient(new WebChromeClient() {

            });
            m_webView.setWebViewClient(m_webViewclient);
            // Returning true consumes the long press, so the web view's default long-press
            // handling does not start.
            m_webView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });


            // The params only become LinearLayoutCompat.LayoutParams once addView has run, so this
            // cast must follow it. Fields are changed in place because no layout pass has happened
            // yet. Weight 1 makes this panel share the leftover height with the other panels.
            LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams) m_webView.getLayoutParams();
            param.height = LayoutParams.MATCH_PARENT;
            param.width = LayoutParams.MATCH_PARENT;
            param.weight = 1;
        }catch (Exception e)
        {

        }
    }

    /**
     * Download panel, hidden until the save list type is chosen; play, logo, close and delete
     * events go to m_onClickDownloadListener.
     */
    private void initDownloadLayout(Context context)
    {
        m_downloadLayout = new QDownloadLayout(context);

        this.addView(m_downloadLayout);

        m_downloadLayout.setOnPlayClickListener(m_onClickDownloadListener);

        LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams) m_downloadLayout.getLayoutParams();
        param.height = LayoutParams.MATCH_PARENT;
        param.width = LayoutParams.MATCH_PARENT;
        param.weight = 1;

        m_downloadLayout.setVisibility(GONE);
    }

    /**
     * Starts hidden with GONE; after that, showTypeView shows and hides it through setShowPlayList
     * rather than setVisibility.
     */
    private void initPlaylistLayout(Context context)
    {
        m_playlistLayout = new QPlayListLayout(context);

        this.addView(m_playlistLayout);

        m_playlistLayout.setOnPlayListEventListener(m_onPlayListEventListener);


        LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams) m_playlistLayout.getLayoutParams();
        param.height = LayoutParams.MATCH_PARENT;
        param.width = LayoutParams .MATCH_PARENT;
        param.weight = 1;

        m_playlistLayout.setVisibility(GONE);
    }

    /**
     * Settings panel, hidden at first. Close returns to the web view. Logout loads the logout
     * page, puts the login button back in its login state (image, touch images and tag together)
     * and shows an alert whose buttons both return to the web view.
     */
    private void initSettingLayout(Context context) {
        try {
            m_settingLayout = new QSettingLayout(context);
            this.addView(m_settingLayout);

            LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams) m_settingLayout.getLayoutParams();
            param.width = LayoutParams.MATCH_PARENT;
            param.height = LayoutParams.MATCH_PARENT;
            param.weight = 1;

            m_settingLayout.setVisibility(GONE);

            m_settingLayout.setOnSettimgClickListener(new QSettingLayout.OnSettingClickListener() {
                @Override
                public void OnCloseClick() {
                    setShowType(SHOW_TYPE_WEBVEW);
                    showTypeView();
                }

                @Override
                public void OnLogout() {
                    m_webView.loadUrl("http://www.service.example/mobile/logout");
                    m_btnLogin.setImageResource(R.drawable.btnlogin);
                    m_btnLogin.setUseTouch(R.drawable.btnlogin, R.drawable.btnlogin_down, R.drawable.btnlogin_disable);
                    m_btnLogin.setTag(R.drawable.btnlogin);

                    QUtil.getInstance().getGlobalAlertDlg().setDialog(new QAlertDlg.OnBtnClickListener() {
                        @Override
                        public void clickOk() {
                            setShowType(SHOW_TYPE_WEBVEW);
                            showTypeView();
                        }

                        @Override
                        public void clickCancel() {
                            setShowType(SHOW_TYPE_WEBVEW);
                            showTypeView();
                        }
                    }, "로그아웃 되었습니다.", true);
                }
            });
        }catch (Exception e)
        {

        }
    }

    /**
     * The player is the first child, so it sits at the top at m_defaultheight. Its callbacks drive
     * full screen, orientation, the keep-screen-on flag and navigation to pages or panels.
     */
    private void initPlayer(Context context)
    {
        m_playerView = new QPlayerView(context);

        this.addView(m_playerView);

        m_defaultheight = QUtil.getInstance().getDeviceWidth()*9/16;

        LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams) m_playerView.getLayoutParams();
        param.height = m_defaultheight;
        param.width = LayoutParams.MATCH_PARENT;
        param.gravity = Gravity.CENTER;

        m_playerView.m_playerListener = new QPlayerView.OnPlayerListener() {
            @Override
            public void show(boolean isshow) {
                // Showing the player turns on orientation tracking and keeps the screen awake.
                // Hiding it undoes both, leaves full screen, forces portrait and restores the
                // current panel and the bottom bar.
                if(isshow) {
                    m_orien.enable();
                    m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }else
                {
                    m_orien.disable();
                    m_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    QMainLayout.this.setFull(false);
                    m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    showTypeView();
                    m_bottomBar.setVisibility(VISIBLE);
                }
            }

            @Override
            public void lock(boolean islock) {
                // Locking tells the orientation listener to hold the current screen orientation.
                QMainLayout.this.m_orien.setScreenHold(islock);
            }

            @Override
            public void orien(boolean iswide) {
                QMainLayout.this.setFull(iswide);
            }

            @Override
            public void callMypage(int pageidx) {
                // Index 0 opens the purchase list page, 1 the save list panel and 2 the zzim page;
                // each also leaves full screen. Any other index does nothing.
                switch(pageidx)
                {
                    case 0:
                        m_webView.loadUrl("http://www.service.example/mobile/mypage/buylist");
                        setShowType(SHOW_TYPE_WEBVEW);
                        showTypeView();
                        QMainLayout.this.setFull(false);
                        break;
                    case 1:
                        setShowType(SHOW_TYPE_SAVELIST);
                        showTypeView();
                        QMainLayout.this.setFull(false);
                        break;
                    case 2:
                        m_webView.loadUrl("http://www.service.example/mobile/mypage/zzim");
                        setShowType(SHOW_TYPE_WEBVEW);
                        showTypeView();
                        QMainLayout.this.setFull(false);
                        break;
                }
            }
        };

        // The full-screen controls share this layout's now-playing, download and URL-loading
        // listeners, so actions taken there behave like those on the main screen.
        m_playerView.getControlView().getControlFull().getPlayListLayout().setOnPlayListAddEventListener(m_onNowPlayListEventListener);

        m_playerView.getControlView().getControlFull().setOnClickDownloadListener(m_onClickDownloadListener);
        m_playerView.getControlView().getControlFull().setOnUrlLoadingListener(m_OnUrlLoadingListener);
    }

    /**
     * Add opens the playlist panel and leaves full screen so the panel can be seen; play starts
     * the chosen item.
     */
    QNowPlayListLayout.OnNowPlayListEventListener m_onNowPlayListEventListener = new QNowPlayListLayout.OnNowPlayListEventListener() {
        @Override
        public void OnClickAdd() {
            setShowType(SHOW_TYPE_PLAYLIST);
            showTypeView();
            QMainLayout.this.setFull(false);
        }

        @Override
        public void OnPlay(QListItemView item) {
            m_playerView.setVideoSrc(item.getContent());
        }
    };

    /**
     * URLs with the "apps" scheme act as commands chosen by host: download, streaming and addlist
     * fetch content through sendInsertData, savelist and setting switch panels, and login updates
     * the login button. For example, host download with userid u, boardidx 5, file_id 9 and buy_id
     * 2 calls sendInsertData(u, 5, DOWNLOAD_GROUP_NAME, 0, 9, 2).
     */
    QPlayerWebViewClient.OnUrlLoadingListener m_OnUrlLoadingListener = new QPlayerWebViewClient.OnUrlLoadingListener()
    {
        @Override
        public void OnUrlLoading(WebView view, final String url) {

            Uri uri = Uri.parse(url);
            final int temp_vod_down = QSettingData.getInstance().temp_vod_down;
            if (uri.getScheme().equals("apps")) {
                if (uri.getHost().equals("download")) {
                    String userid = uri.getQueryParameter("userid");
                    String boardidx = uri.getQueryParameter("boardidx");
                    String fileidx = uri.getQueryParameter("file_id");
                    String buyid = uri.getQueryParameter("buy_id");

                    sendInsertData(userid, boardidx, QDataBase.DOWNLOAD_GROUP_NAME,INPUT_TYPE_DOWNLOAD,fileidx,buyid);

                } else if (uri.getHost().equals("streaming")) {

                    // Streaming adds to whichever group the now-playing list currently shows, then
                    // plays the requested file.
                    String userid = uri.getQueryParameter("userid");
                    String boardidx = uri.getQueryParameter("boardidx");
                    String fileidx = uri.getQueryParameter("file_id");
                    String buyid = uri.getQueryParameter("buy_id");
                    String addgroup = QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname();

                    sendInsertData(userid, boardidx,addgroup,INPUT_TYPE_NOW_LIST,fileidx,buyid);

                } else if (uri.getHost().equals("addlist")) {

                    String userid = uri.getQueryParameter("userid");
                    String boardidx = uri.getQueryParameter("boardidx");
                    String fileidx = uri.getQueryParameter("file_id");
                    String buyid = uri.getQueryParameter("buy_id");

                    // The fixed group name "tmp" is only a placeholder here, since the playlist
                    // branch in the handler hands the list to the group picker.
                    sendInsertData(userid, boardidx,"tmp",INPUT_TYPE_PLAYLIST ,fileidx, buyid);

                }else if (uri.getHost().equals("savelist")) {
                    setShowType(SHOW_TYPE_SAVELIST);
                    showTypeView();

                }else if (uri.getHost().equals("setting")) {
                    setShowType(SHOW_TYPE_SETTING);
                    showTypeView();

                }else if (uri.getHost().equals("login")) {
                    // "Y" puts the button in its logout state; any other value puts it in its
                    // login state. The tag changes with the image because the login button's click
                    // handler decides login or logout from the tag.
                    String login_yn = uri.getQueryParameter("login_yn");
                    if (login_yn.equals("Y")) {
                        m_btnLogin.setUseTouch(R.drawable.btnlogout, R.drawable.btnlogout_down, R.drawable.btnlogout_disable);
                        m_btnLogin.setTag(R.drawable.btnlogout);
                        m_btnLogin.setImageResource(R.drawable.btnlogout);
                    } else {
                        m_btnLogin.setUseTouch(R.drawable.btnlogin, R.drawable.btnlogin_down, R.drawable.btnlogin_disable);
                        m_btnLogin.setTag(R.drawable.btnlogin);
                        m_btnLogin.setImageResource(R.drawable.btnlogin);
                    }
                }
            } else {
                // An ordinary page load enables back and disables forward, because a new page has
                // history behind it and nothing ahead.
                setDisabledGoBackFoward(false, true);
            }
        }

        // Forwards page-finished events to the host when a listener is set.
        @Override
        public void OnPageFinished(WebView view) {
            if(m_mainLayoutListener != null)
            {
                m_mainLayoutListener.OnPageLodingFinish(view);
            }
        }
    };

    /**
     * Error page shown in place of the web view when offline. Reload loads the main page with the
     * auto-login flag if nothing has loaded yet, otherwise reloads the current page. The other
     * button asks the host to close the app.
     */
    private void initNetWorkError(Context context)
    {
        try {
            m_networkErrorLayout = new QNetworkErrorLayout(context) {
                @Override
                public void clickReload() {

                    if (m_webView.getUrl() == null)
                    {
                        String webUrl = "";
                        String auto = String.format("?auto=%s",  QSettingData.getInstance().getUseAutoLogin() ? "Y" : "N");
                        webUrl = "http://www.service.example/mobile/main"+auto;

                        m_webView.loadUrl(webUrl);
                    }
                    else
                    {
                        m_webView.reload();
                    }
                }

                @Override
                public void clickAfter() {
                    if (m_mainLayoutListener != null) {
                        m_mainLayoutListener.closeApp();
                    }
                }
            };

            this.addView(m_networkErrorLayout);

            m_networkErrorLayout.setVisibility(GONE);

            LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams) m_networkErrorLayout.getLayoutParams();
            param.width = LayoutParams.MATCH_PARENT;
            param.height = LayoutParams.MATCH_PARENT;
            param.weight = 1;
            // The opaque white background covers whatever would otherwise show behind the panel.
            m_networkErrorLayout.setBackgroundColor(0xffffffff);
        }catch(Exception e)
        {

        }
    }

    /**
     * Immersive sticky mode hides the status and navigation bars; a swipe shows them for a moment
     * and they hide again without any code running.
     */
    private void hideSystemUI() {
        int uioption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        m_decorView.setSystemUiVisibility(uioption);
    }

    /**
     * Keeps only LAYOUT_STABLE, which clears the hide and fullscreen flags set by hideSystemUI.
     */
    private void showSystemUI() {
        m_decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE  );

    }

    /**
     * Bottom bar: height converted from BOTTOM_BAR_DP, a 3 px top margin, and six buttons in the
     * order back, forward, purchase, save list, playlist, login.
     */
    private void initBottomBar(Context context)
    {
        try {
            m_bottomBar = new LinearLayoutCompat(context);

            this.addView(m_bottomBar);

            LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams) m_bottomBar.getLayoutParams();
            param.height = QUtil.getInstance().PixelFromDP(QUtil.BOTTOM_BAR_DP);
            param.width = LayoutParams.MATCH_PARENT;
            param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            param.setMargins(0, 3, 0, 0);

            m_bottomBar.setBackgroundColor(Color.WHITE);

            m_btnGoBack = new QImageButton(context);
            m_btnGoBack.m_useReScale = false;
            m_btnGoBack.setUseTouch(R.drawable.btngoback, R.drawable.btngoback_down, R.drawable.btngoback_disable);

            m_btnGoForward = new QImageButton(context);
            m_btnGoForward.m_useReScale = false;
            m_btnGoForward.setUseTouch(R.drawable.btngoforward, R.drawable.btngoforward_down, R.drawable.btngoforward_disable);
            m_btnLogin = new QImageButton(context);
            m_btnLogin.m_useReScale = false;
            m_btnLogin.setUseTouch(R.drawable.btnlogin, R.drawable.btnlogin_down, R.drawable.btnlogin_disable);
            m_btnPurchaseList = new QImageButton(context);
            m_btnPurchaseList.m_useReScale = false;
            m_btnPurchaseList.setUseTouch(R.drawable.btnpurchase, R.drawable.btnpurchase_down, R.drawable.btnpurchase_disable);
            m_btnSaveList = new QImageButton(context);
            m_btnSaveList.m_useReScale = false;
            m_btnSaveList.setUseTouch(R.drawable.btnsavelist, R.drawable.btnsavelist_down, R.drawable.btnsavelist_disable);
            m_btnPlaylist = new QImageButton(context);
            m_btnPlaylist.m_useReScale = false;

            m_bottomBar.addView(m_btnGoBack);
            m_bottomBar.addView(m_btnGoForward);
            m_bottomBar.addView(m_btnPurchaseList);
            m_bottomBar.addView(m_btnSaveList);
            m_bottomBar.addView(m_btnPlaylist);
            m_bottomBar.addView(m_btnLogin);

            m_btnGoBack.setImageResource(R.drawable.btngoback);
            m_btnGoForward.setImageResource(R.drawable.btngoforward);
            m_btnLogin.setImageResource(R.drawable.btnlogin);
            // The tag is what a press reads, so it starts in step with the image.
            m_btnLogin.setTag(R.drawable.btnlogin);
            m_btnPurchaseList.setImageResource(R.drawable.btnpurchase);
            m_btnSaveList.setImageResource(R.drawable.btnsavelist);
            m_btnPlaylist.setImageResource(R.drawable.btnplaylist);

            // Every button has width MATCH_PARENT and weight 1, so each is first measured to the
            // full bar width and the negative leftover is split evenly. On a 1080 px bar each
            // button ends up 1080 - 5*1080/6 = 180 px wide.
            LinearLayoutCompat.LayoutParams btnGoBackParam = (LinearLayoutCompat.LayoutParams) m_btnGoBack.getLayoutParams();
            btnGoBackParam.weight = 1;
            btnGoBackParam.width = LayoutParams.MATCH_PARENT;
            btnGoBackParam.height = LayoutParams.MATCH_PARENT;

            LinearLayoutCompat.LayoutParams btnGoForwardParam = (LinearLayoutCompat.LayoutParams) m_btnGoForward.getLayoutParams();
            btnGoForwardParam.weight = 1;
            btnGoForwardParam.width = LayoutParams.MATCH_PARENT;

            LinearLayoutCompat.LayoutParams btnLoginParam = (LinearLayoutCompat.LayoutParams) m_btnLogin.getLayoutParams();
            btnLoginParam.weight = 1;
            btnLoginParam.width = LayoutParams.MATCH_PARENT;


            LinearLayoutCompat.LayoutParams btnPurchaseListParam = (LinearLayoutCompat.LayoutParams) m_btnPurchaseList.getLayoutParams();
            btnPurchaseListParam.weight = 1;
            btnPurchaseListParam.width = LayoutParams.MATCH_PARENT;

            LinearLayoutCompat.LayoutParams btnSaveListParam = (LinearLayoutCompat.LayoutParams) m_btnSaveList.getLayoutParams();
            btnSaveListParam.weight = 1;
            btnSaveListParam.width = LayoutParams.MATCH_PARENT;

            LinearLayoutCompat.LayoutParams btnPlaylistParam = (LinearLayoutCompat.LayoutParams) m_btnPlaylist.getLayoutParams();
            btnPlaylistParam.weight = 1;
            btnPlaylistParam.width = LayoutParams.MATCH_PARENT;

        }catch (Exception e)
        {

        }
    }

    /**
     * Back moves back only while the web view is showing and has history, then refreshes both
     * buttons. Forward calls goForward whenever the web view is showing. Purchase, save list and
     * playlist switch panels.
     */
    public void setButtonAction() {

        try {
            m_btnGoBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_webView.isShown()) {
                        if (m_webView.canGoBack()) {
                            m_webView.goBack();
                        }
                        setGobackButton();
                    }
                }
            });

            m_btnGoForward.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_webView.isShown()) {
                        m_webView.goForward();
                        setGobackButton();
                    }
                }
            });

            m_btnLogin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int imageRes = 0;
                    // The tag holds the drawable id of the current state. A tag of btnlogin opens
                    // the login page; any other value, including a missing tag read as 0, logs out
                    // and resets the button to its login state.
                    Integer tag = (Integer) m_btnLogin.getTag();
                    if (tag != null)
                        imageRes = tag;

                    switch (imageRes) {
                        case R.drawable.btnlogin:
                            m_webView.loadUrl("http://www.service.example/mobile/login");
                            setShowType(SHOW_TYPE_WEBVEW);
                            showTypeView();
                            break;
                        default:
                            m_webView.loadUrl("http://www.service.example/mobile/logout");
                            m_btnLogin.setImageResource(R.drawable.btnlogin);
                            m_btnLogin.setUseTouch(R.drawable.btnlogin, R.drawable.btnlogin_down, R.drawable.btnlogin_disable);
                            m_btnLogin.setTag(R.drawable.btnlogin);
                            break;
                    }
                }
            });

            m_btnPurchaseList.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_webView.loadUrl("http://www.service.example/mobile/mypage/buylist");
                    setShowType(SHOW_TYPE_WEBVEW);
                    showTypeView();
                }
            });

            m_btnSaveList.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setShowType(SHOW_TYPE_SAVELIST);
                    showTypeView();
                }
            });

            m_btnPlaylist.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setShowType(SHOW_TYPE_PLAYLIST);
                    showTypeView();
                }
            });

        }catch (Exception e)
        {

        }
    }

    /**
     * Full mode hides the system bars, lets the player fill the layout, sets the fullscreen flag,
     * allows either landscape rotation, and hides the web view, download list and bottom bar.
     * Normal mode reverses this, shows the panel chosen by m_showType again, and unlocks the
     * player.
     */
    public void setFull(boolean full)
    {
        if(full)
        {
            hideSystemUI();

            LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams) m_playerView.getLayoutParams();
            param.height = LayoutParams.MATCH_PARENT;
            param.width = LayoutParams.MATCH_PARENT;
            param.gravity = Gravity.CENTER;

            m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // SENSOR_LANDSCAPE follows the sensor between both landscape directions.
            m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            m_webView.setVisibility(GONE);
            m_downloadLayout.setVisibility(GONE);
            m_bottomBar.setVisibility(GONE);

            m_playerView.setFull(true);
        }else
        {
            showSystemUI();
            m_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams) m_playerView.getLayoutParams();
            // Restores the 16:9 height computed in initPlayer.
            param.height = m_defaultheight;
            param.width = LayoutParams .MATCH_PARENT;

            m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Shows the panel for m_showType again, since entering full screen hid the web view
            // and download list.
            showTypeView();

            m_bottomBar.setVisibility(VISIBLE);

            m_playerView.setFull(false);
            m_playerView.setLock(false);
        }
    }

    /**
     * Decided only from the current configuration, so it returns true in any landscape
     * configuration, whatever the player's state.
     */
    public boolean isFull()
    {
        int orientation = QMainLayout.this.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Applies m_showType to panel visibility, then refreshes back and forward through
     * setGobackButton. For the web type, a result of 0 from isWifiConnected shows the error page
     * instead of the web view. An unknown type changes no panel and only refreshes the buttons.
     */
    public void showTypeView()
    {
        switch(m_showType)
        {
            case SHOW_TYPE_WEBVEW:
                if(QUtil.getInstance().isWifiConnected() == 0)
                {
                    m_webView.setVisibility(GONE);
                    m_networkErrorLayout.setVisibility(VISIBLE);
                }
                else
                {
                    m_webView.setVisibility(VISIBLE);//웹페이지가 노출중임.
                    m_networkErrorLayout.setVisibility(GONE);
                }

                m_downloadLayout.setVisibility(GONE);
                m_settingLayout.setVisibility(GONE);
                m_playlistLayout.setShowPlayList(false);
                break;
            case SHOW_TYPE_SAVELIST:
                m_webView.setVisibility(GONE);
                m_downloadLayout.setVisibility(VISIBLE);
                m_settingLayout.setVisibility(GONE);
                m_playlistLayout.setShowPlayList(false);
                m_btnGoBack.setDisabled(true);
                m_btnGoForward.setDisabled(true);
                m_networkErrorLayout.setVisibility(GONE);

                // All items are deselected each time the save list is shown, so it always opens
                // with nothing selected.
                m_downloadLayout.selectAllItem(false);
                break;
            case SHOW_TYPE_PLAYLIST:
                m_webView.setVisibility(GONE);
                m_downloadLayout.setVisibility(GONE);
                m_settingLayout.setVisibility(GONE);
                m_btnGoBack.setDisabled(true);
                m_btnGoForward.setDisabled(true);
                m_networkErrorLayout.setVisibility(GONE);

                // This is the layout registered as global in the constructor, so it is
                // m_playlistLayout itself leaving edit mode before it is shown.
                QUtil.getInstance().getGlobalPlayListLayout().setEditList(false);

                m_playlistLayout.setSpinnerPlayListAdapter();
                m_playlistLayout.setShowPlayList(true);
                break;
            case SHOW_TYPE_SETTING:
                m_webView.setVisibility(GONE);
                m_downloadLayout.setVisibility(GONE);
                m_settingLayout.setVisibility(VISIBLE);
                m_playlistLayout.setShowPlayList(false);
                m_btnGoBack.setDisabled(true);
                m_btnGoForward.setDisabled(true);
                m_networkErrorLayout.setVisibility(GONE);
                break;
        }
        setGobackButton();
    }

    /**
     * Outside the web panel, or with the check returning 0, both buttons are disabled. Otherwise
     * the web view's history decides: with 3 entries, index 2 enables only back, index 0 enables
     * only forward, and index 1 enables both; 1 entry or fewer disables both.
     */
    public void setGobackButton()
    {
        if (m_showType != SHOW_TYPE_WEBVEW) {
            setDisabledGoBackFoward(true, true);
        } else {
            if(QUtil.getInstance().isWifiConnected() == 0)
            {
                setDisabledGoBackFoward(true, true);
            }
            else if (m_webView.copyBackForwardList().getSize() <= 1) {
                setDisabledGoBackFoward(true, true);
            } else if (m_webView.copyBackForwardList().getCurrentIndex() == m_webView.copyBackForwardList().getSize() - 1) {
                setDisabledGoBackFoward(false, true);
            } else if (m_webView.copyBackForwardList().getCurrentIndex() == 0) {
                setDisabledGoBackFoward(true, false);
            } else {
                setDisabledGoBackFoward(false, false);
            }
        }
    }

    /**
     * Only stores the type; callers run showTypeView afterward so the screen follows.
     */
    public void setShowType(int type)
    {
        m_showType = type;
    }

    public int getShowType()
    {
        return m_showType;
    }

    /**
     * True disables a button; for example, (false, true) enables back and disables forward.
     */
    public void setDisabledGoBackFoward(boolean back, boolean foward) {
        m_btnGoBack.setDisabled(back);
        m_btnGoForward.setDisabled(foward);
    }

    /**
     * The host activity must call the lifecycle methods here; each does its work only when the
     * player exists.
     */
    protected void onStop()
    {
        if(m_playerView != null)
        {
            m_playerView.onStop();
        }
    }

    protected void onStart()
    {
        if(m_playerView != null)
        {
            m_playerView.onStart();
        }
    }

    protected void onResume()
    {
        if(m_playerView != null)
        {
            m_playerView.onResume();
            if(m_playerView.isShown())
            {
                m_orien.enable();
            }
            // Reapplies the immersive flags on resume when the player is in full mode.
            if(m_playerView.isFull())
            {
                hideSystemUI();
            }

            // Registered here and unregistered in onPause, so connectivity broadcasts arrive only
            // while the screen is in the foreground.
            m_activity.registerReceiver(m_receiver,m_intentFilter);
        }
    }

    protected void onPause()
    {
        if(m_playerView != null)
        {
            m_playerView.onPause();
            m_orien.disable();

            // Unregisters the receiver registered in the constructor or the last onResume, keeping
            // registration and removal paired.
            m_activity.unregisterReceiver(m_receiver);
        }
    }

    protected void onDestroy()
    {
        if(m_playerView != null)
        {
            // The download layout is torn down together with the player, and the orientation
            // sensor is switched off.
            m_downloadLayout.onDestroy();
            m_playerView.onDestroy();
            m_orien.disable();
        }
    }
}
