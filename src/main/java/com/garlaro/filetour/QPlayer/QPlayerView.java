/*
 * Implements a full-screen video player view that plays either a streamed URL or a downloaded
 * local file with ExoPlayer, and draws its own controls, gesture handling and info overlays on
 * top. setVideoSrc is the entry point: it checks expiry, saves the previous item's position and
 * picks the stream or local path, then streamingVideo resolves the real URL on a worker thread and
 * posts PLAY_VIDEO to the m_timer handler. That handler rebuilds the player and prepares the
 * source. onPlayerStateChanged then applies a pending start time or offers to resume from the
 * saved playtime. m_timer also drives a one-second seek-bar refresh loop and the delayed hiding of
 * controls, and touch gestures map horizontal drags to seeking and vertical drags at the screen
 * edges to volume or brightness.
 */
package com.garlaro.filetour.QPlayer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garlaro.filetour.Constant;
import com.garlaro.filetour.QListItem;
import com.garlaro.filetour.QMiniPlayer.QMiniPlayer;
import com.garlaro.filetour.QSetting.QSettingData;
import com.garlaro.filetour.R;
import com.garlaro.filetour.SaveList.QDownload;
import com.garlaro.filetour.UTIL.QAlertDlg;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QHttp;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;

import java.io.File;

public class QPlayerView extends FrameLayout implements Player.EventListener{
    /**
     * Shared by the track selector and the data source factory, so bandwidth estimates gathered
     * while loading feed adaptive track selection for every player instance.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Allocator with 64 KB segments that trims on reset; the player buffers at least 2 s, at most
     * 30 s, and needs 1 s buffered to start or to resume after a rebuffer.
     */
    private static final LoadControl LOAD_CONTROL = new DefaultLoadControl(new DefaultAllocator(true, 64 * 1024), 2000, 30000, 1000, 1000);

    /**
     * The item now playing, taken from the play list where possible so that playtime updates land
     * on the list's own instance; null after closeVideo finds it in the list.
     */
    private QDataBase.content m_content;
    /**
     * Download-list record for a local file, read by setControlDuration to limit the seek range to
     * the downloaded share.
     */
    private QDataBase.content m_downContent;
    /**
     * Request URI sent by HTTP GET in streamingVideo; the response body is the playable URL.
     */
    Uri m_getDatauri;

    private SimpleExoPlayer m_player;
    private SimpleExoPlayerView m_simpleExoPlayerView;
    private QPlayerControlView m_controlView;
    private TextView m_textView;
    private QImageButton m_btnRewindAnimation;
    private QImageButton m_btnFastfowardAnimation;
    private QHelpLayout m_helpLayout;
    private ProgressBar m_loading;
    private FrameLayout m_loadingView;

    private AudioManager m_AudioManager = null;
    /**
     * Replaced in the constructor with the music stream's real maximum.
     */
    private int m_nMaxVolume = 15;
    private boolean m_isMute = false;
    /**
     * True while the user holds the seek bar, so the one-second refresh in sendSeek does not move
     * the thumb under their finger.
     */
    private boolean m_touchSeek = false;
    QGestureDetector m_gestureDetector;
    private boolean m_isBuffring = false;
    /**
     * Set before prepare and cleared on the first STATE_READY; while set, play() keeps the player
     * paused if a saved playtime exists so the resume decision runs first.
     */
    private boolean m_isFirstPlay = false;
    /**
     * Position in ms to start at when resuming from the mini player; -1 means none. Besides the
     * seek, it also skips the Wi-Fi prompt and the play-count check on the '#' marker.
     */
    private long m_startTime = -1;
    private Activity m_mainActivity;

    /**
     * Whether the view was full screen when the mini player started, restored by stopMiniPlayer.
     */
    private boolean m_miniResumeFull = false;
    private boolean m_isStreaming = true;
    private boolean m_isLock = false;

    public OnPlayerListener m_playerListener = null;
    /**
     * Filled by the worker thread in streamingVideo and read on the handler thread in PLAY_VIDEO;
     * "ERROR" or an appended '#' part change what PLAY_VIDEO does.
     */
    String m_streamingUrl = "";

    /**
     * Message codes for m_timer; each kind is handled one at a time because handleMessage first
     * removes any queued copies of the same code.
     */
    final int SEND_SEEK = 1;
    final int HIDE_CONTROL = 2;
    final int PLAY_VIDEO = 3;

    private Handler m_mainHandler;
    private DataSource.Factory m_mediaDataSourceFactory;
    MediaSource m_mediaSource;

    /**
     * Created with the no-arg Handler, so it runs on the looper of the thread that builds the
     * view; background threads post here to touch the player and widgets.
     */
    private Handler m_timer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Dropping pending duplicates keeps the SEND_SEEK loop at one message and stops a
                // stale HIDE_CONTROL from firing after a newer one was scheduled.
                m_timer.removeMessages(msg.what);
                switch (msg.what) {
                    case SEND_SEEK:
                        // sendSeek reposts SEND_SEEK after 1000 ms, so once started this refreshes
                        // the seek bar every second for as long as messages flow.
                        sendSeek();
                        break;
                    case HIDE_CONTROL:
                        m_controlView.setVisibility(GONE);
                        m_controlView.hideMenu();
                        break;
                    case PLAY_VIDEO:
                        Uri mp4VideoUri;
                        if(m_isStreaming) {
                            // The URL lookup reported failure, so the item is skipped and the next
                            // list entry is tried.
                            if(m_streamingUrl.equals("ERROR")) {
                                QUtil.getInstance().showToastMessage("동영상을 재생할 수 없습니다.");
                                setNextPlay();
                                return;
                            }
                            // The server can append a '#' part to the URL; only the part before it
                            // is played. With no pending mini-player start time it is treated as
                            // an exceeded play count instead, for example "u#x" with m_startTime
                            // -1 marks the item expired and plays nothing.
                            String[] split = m_streamingUrl.split("#");
                            if(split.length>1) {
                                m_streamingUrl = split[0];
                                if(m_startTime==-1) {
                                    QUtil.getInstance().showToastMessage("재생횟수가 초과된 컨텐츠입니다.");
                                    // The expiry is written to memory and the database, then both
                                    // play-list layouts reload and refresh so the item shows as
                                    // expired.
                                    m_content.m_expiredate = "-1";
                                    ContentValues cv = new ContentValues();
                                    cv.put("expiredate", "-1");
                                    QDataBase.getInstance().updateList(cv, m_content);
                                    QUtil.getInstance().getGlobalPlayListLayout().readPlayList(QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname());
                                    QUtil.getInstance().getGlobalPlayListLayout().getListView().getItemList().notifyDataSetChanged();
                                    QUtil.getInstance().getGlobalNowPlayListLayout().readPlayList(QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname());
                                    QUtil.getInstance().getGlobalNowPlayListLayout().getListView().getItemList().notifyDataSetChanged();
                                    return;
                                }
                            }
                            mp4VideoUri = Uri.parse(m_streamingUrl);
                        }
                        else {
                            File file;
                            // Local items are addressed by the item's directory plus its file
                            // name.
                            file = new File(m_content.m_dir, m_content.getFilename());
                            mp4VideoUri = Uri.fromFile(file);
                        }
                        // Each new video gets a fresh player: stop and release the old one, then
                        // initPlayer builds a new instance because m_player is now null.
                        stop();
                        releasePlayer();
                        initPlayer();
                        m_mediaSource = new ExtractorMediaSource(mp4VideoUri,
                                m_mediaDataSourceFactory, new DefaultExtractorsFactory(),
                                m_mainHandler, null);
                        m_isFirstPlay = true;
                        // resetPosition true starts from zero; any saved or mini-player position
                        // is applied later in onPlayerStateChanged once the player is ready.
                        m_player.prepare(m_mediaSource, true, false);
                        // Starts the one-second seek-bar loop for the new source.
                        sendSeek();
                        show();
                        // Because m_isFirstPlay is set, this only starts playback right away when
                        // the item has no saved playtime.
                        play();
                        m_controlView.setPositionInit();
                        setControlDuration();
                        break;
                }
            }
            catch (Exception e){
            }
        }
    };

    /**
     * Receives button actions from the control overlay and forwards them to the player, the
     * play-list navigation or the outer listener.
     */
    private QControlEventListener m_controlEventListener = new QControlEventListener() {
        @Override
        public void menu() {

        }
        @Override
        public void close()	{
            closeVideo();
        }
        @Override
        public void play()	{
            m_controlView.setPlay(true);
            // Sets the flag directly instead of calling QPlayerView.play(), so the first-play
            // pause for a saved playtime does not apply here.
            m_player.setPlayWhenReady(true);
        }
        @Override
        public void pause()	{
            m_controlView.setPlay(false);
            m_player.setPlayWhenReady(false);
            // A paused player may still report buffering; hiding the spinner keeps it from staying
            // up while paused.
            m_loading.setVisibility(GONE);
        }
        @Override
        public void prev()	{
            setPrevPlay();
        }

        @Override
        public void next() {
            setNextPlay();
        }

        @Override
        public void orien(boolean full) {
            if(m_playerListener != null)
                m_playerListener.orien(full);
        }

        @Override
        public void playlist(boolean show) {
            // While the play list is open the auto-hide is cancelled; closing it restarts the hide
            // countdown.
            if(show)
                m_timer.removeMessages(HIDE_CONTROL);
            else {
                Message msg = m_timer.obtainMessage(HIDE_CONTROL);
                m_timer.sendMessageDelayed(msg, Constant.PLAYER_CONTROL_HIDE_TIME);
            }
        }

        @Override
        public void seekPlayer(int seek) {
            // Ends the seek-bar drag started in seekbarTouch and seeks directly, bypassing seek()
            // so the jump goes through even while buffering; the bar value is in seconds.
            m_touchSeek = false;
            m_timer.removeMessages(HIDE_CONTROL);
            Message msg = m_timer.obtainMessage(HIDE_CONTROL);
            m_timer.sendMessageDelayed(msg, Constant.PLAYER_CONTROL_HIDE_TIME);
            m_player.seekTo(seek*1000L);
        }

        @Override
        public void seekbarTouch() {
            m_touchSeek = true;
            m_timer.removeMessages(HIDE_CONTROL);
        }

        @Override
        public void seekbarTracking(int seek) {
            m_controlView.setSeek(seek);
            // Live seeking while the bar is dragged; the bar reports seconds, the player takes
            // milliseconds.
            seek(seek * 1000L);
        }

        @Override
        public void lock(boolean lock) {
            m_isLock = lock;
            if(m_playerListener != null)
                m_playerListener.lock(lock);
        }

        @Override
        public void fastfoward() {
            long val = getCurrentTime();
            // Jumps 10 s ahead; seek() caps the value at the control view's maximum.
            seek(val+10*1000);
        }

        @Override
        public void rewind() {
            long val = getCurrentTime();
            // Jumps 10 s back, stopping at 0 for positions under 10 s.
            seek(Math.max(val-10*1000, 0));
        }

        @Override
        public void callMypage(int type) {
            if(m_playerListener != null)
                m_playerListener.callMypage(type);
        }

        @Override
        public void showHelp() {
            m_helpLayout.showImage(0);
        }

        @Override
        public void miniPlayer() {
            startMiniPlayer(m_content.m_fileidx, m_content.m_dir, m_content.m_groupname, m_content.m_buyid);
        }
    };

    /**
     * Every constructor funnels into the three-argument one, which casts the context to an
     * Activity.
     */
    public QPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public QPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be an Activity; it is used for window brightness, starting activities
        // and services.
        m_mainActivity = (Activity)context;
        m_mainHandler = new Handler();
        m_mediaDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "FiletourApp"),
                BANDWIDTH_METER);

        m_simpleExoPlayerView = new SimpleExoPlayerView(context);
        // The built-in ExoPlayer controller is switched off in initPlayer, so this view supplies
        // its own control overlay.
        m_simpleExoPlayerView.requestFocus();
        initPlayer();
        // Children are stacked in add order, so the loading view, controls, info text, seek
        // animations and help layer all draw above the video.
        addView(m_simpleExoPlayerView);


        m_AudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Volume gestures scale to this maximum, the device's step count for the music stream.
        m_nMaxVolume = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        initLoadingBar(context);

        m_controlView = new QPlayerControlView(context);
        m_controlView.setControlEventListener(m_controlEventListener);
        initControl();


        m_textView = new TextView(context);
        m_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        m_textView.setBackgroundColor(Color.TRANSPARENT);
        setBackgroundColor(Color.BLACK);
        addView(m_textView);
        ((LayoutParams)m_textView.getLayoutParams()).width = QUtil.getInstance().getDeviceWidth()/2;
        ((LayoutParams)m_textView.getLayoutParams()).height = (int) ((QUtil.getInstance().getDeviceWidth() * 9.0f/16.0f)/5*2);
        ((LayoutParams)m_textView.getLayoutParams()).gravity = Gravity.CENTER;
        m_textView.setGravity(Gravity.CENTER);
        m_textView.setTextColor(Color.WHITE);

        m_btnRewindAnimation = new QImageButton(m_mainActivity);
        m_btnRewindAnimation.setImageResource(R.drawable.rewind);
        addView(m_btnRewindAnimation);
        m_btnFastfowardAnimation = new QImageButton(m_mainActivity);
        m_btnFastfowardAnimation.setImageResource(R.drawable.fastfoward);
        addView(m_btnFastfowardAnimation);
        ((LayoutParams)m_btnRewindAnimation.getLayoutParams()).height = QUtil.getInstance().PixelFromDP(300);
        ((LayoutParams)m_btnRewindAnimation.getLayoutParams()).width = LayoutParams.WRAP_CONTENT;
        ((LayoutParams)m_btnRewindAnimation.getLayoutParams()).gravity = Gravity.CENTER;
        ((LayoutParams)m_btnRewindAnimation.getLayoutParams()).leftMargin -= QUtil.getInstance().PixelFromDP(600);

        ((LayoutParams)m_btnFastfowardAnimation.getLayoutParams()).height = QUtil.getInstance().PixelFromDP(300);
        ((LayoutParams)m_btnFastfowardAnimation.getLayoutParams()).width = LayoutParams.WRAP_CONTENT;
        ((LayoutParams)m_btnFastfowardAnimation.getLayoutParams()).gravity = Gravity.CENTER;
        ((LayoutParams)m_btnFastfowardAnimation.getLayoutParams()).leftMargin += QUtil.getInstance().PixelFromDP(600);
        // Both icons start invisible and disabled, so they never take taps and only show during
        // the fade run by setDoubletabAnimation.
        m_btnFastfowardAnimation.setAlpha(0.0f);
        m_btnRewindAnimation.setAlpha(0.0f);
        m_btnFastfowardAnimation.setEnabled(false);
        m_btnRewindAnimation.setEnabled(false);

        m_helpLayout = new QHelpLayout(context);
        addView(m_helpLayout);
        m_helpLayout.setVisibility(GONE);

        m_gestureDetector = new QGestureDetector(context, new QGestureListener());
        // The view starts hidden until a video is shown, and hide() also tells the outer listener
        // and resets the status bar colour.
        hide();
    }

    /**
     * Implemented by the host to react to visibility, lock, orientation and page-request changes
     * coming from this view.
     */
    public interface OnPlayerListener {
         void show(boolean isShow);
         void lock(boolean isLock);
         void orien(boolean isFull);
         void callMypage(int type);
    }

    /**
     * Adds the control overlay as a child and keeps it hidden until a tap or gesture shows it.
     */
    public void initControl() {
        try {
            QPlayerView.this.addView(m_controlView);
            m_controlView.setVisibility(GONE);
        }
        catch (Exception e) {

        }
    }

    private void initLoadingBar(Context context) {
        try {
            m_loadingView = new FrameLayout(context);
            addView(m_loadingView);
            m_loadingView.setBackgroundColor(Color.TRANSPARENT);
            m_loading = new android.widget.ProgressBar(context);
            m_loadingView.addView(m_loading);
            // Reading the params back as FrameLayout.LayoutParams works because the bar was just
            // added to a FrameLayout.
            LayoutParams param = (LayoutParams)m_loading.getLayoutParams();
            param.width = LayoutParams.WRAP_CONTENT;
            param.height = LayoutParams.WRAP_CONTENT;
            param.gravity = Gravity.CENTER;
            m_loading.setLayoutParams(param);
            // Shown only while the player reports STATE_BUFFERING.
            m_loadingView.setVisibility(GONE);
        }
        catch (Exception e) {

        }
    }

    /**
     * Builds a player only when none exists, registers this view for its events and attaches it to
     * the surface; safe to call repeatedly, which closeVideo and PLAY_VIDEO rely on.
     */
    private void initPlayer() {
        if(m_player == null) {
            RenderersFactory renderersFactory = new DefaultRenderersFactory(m_mainActivity);
            m_player = ExoPlayerFactory.newSimpleInstance(renderersFactory, new DefaultTrackSelector(
                            new AdaptiveTrackSelection.Factory(BANDWIDTH_METER)),
                    LOAD_CONTROL);
            m_player.addListener(this);
            m_simpleExoPlayerView.setPlayer(m_player);
        }
        m_simpleExoPlayerView.setUseController(false);
    }

    /**
     * Nulling the field after release lets the next initPlayer call build a fresh instance.
     */
    private void releasePlayer() {
        if (m_player != null) {
            m_player.release();
            m_player = null;
        }
    }

    /**
     * Marks the item in the controls, then does the network lookup off the UI thread; for local
     * files it skips the HTTP call and goes straight to PLAY_VIDEO.
     */
    public void streamingVideo() {
        getControlView().setIsPlayItem(m_content);

        Thread thread = new Thread() {
            @Override
            public void run() {
                QHttp http = new QHttp();

                if(m_isStreaming) {
                    // The response body is used as the playable URL; PLAY_VIDEO checks it for
                    // "ERROR" and a '#' marker.
                    m_streamingUrl = http.ConnectGet(m_getDatauri.toString());
                }
                Message msg = m_timer.obtainMessage(PLAY_VIDEO);
                // Posts back to m_timer so player creation and UI updates happen on its looper
                // rather than this worker thread.
                m_timer.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Hands the URI to any installed video app through a chooser; read permission is granted so
     * FileProvider URIs can be opened by the chosen app.
     */
    public void playDefaultVideo(Uri uri) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(uri, "video/*");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            m_mainActivity.startActivity(Intent.createChooser(i, "플레이어를 선택해 주세요."));
        }
        catch (Exception e) {
        }
    }

    /**
     * Entry point for playing an item. With the external-player setting it only hands off a URI;
     * otherwise it checks expiry, saves the old item's position, picks the list instance of the
     * new item and starts the stream or local path.
     */
    public void setVideoSrc(QDataBase.content content) {
        if(isFull())
            m_playerListener.orien(true);
        // force true only stops the mini-player service without reopening anything in this view.
        stopMiniPlayer("","","",0, true);

        if(QSettingData.getInstance().getUseDefaultPlayer()) {
            if(content.m_dir.equals("streaming")) {
                // 1 is reported as an expired purchase period and 2 as an exceeded play count; any
                // other value plays.
                int expire = content.isExpireContent();
                if(expire == 1)
                    QUtil.getInstance().showToastMessage("구매 기간이 만료된 컨텐츠입니다.");
                else if(expire == 2)
                    QUtil.getInstance().showToastMessage("재생횟수가 초과된 컨텐츠입니다.");
                else {
                    m_getDatauri = content.getUri(true);

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            QHttp http = new QHttp();
                            // The lookup runs off the UI thread; its response is parsed directly
                            // as the video URL.
                            String url = http.ConnectGet(m_getDatauri.toString());
                            Uri mp4VideoUri = Uri.parse(url);
                            playDefaultVideo(mp4VideoUri);
                        }
                    };
                    thread.start();
                }
            }
            else {
                File file;
                file = new File(content.m_dir, content.getFilename());
                Uri mp4VideoUri = FileProvider.getUriForFile(m_mainActivity.getApplicationContext(), "com.garlaro.filetour.fileprovider", file);
                playDefaultVideo(mp4VideoUri);
            }
        }
        else {
            // Computed before the content switch; the flag passed is whether no mini-player start
            // time is pending.
            Uri uri = content.getUri(m_startTime == -1);

            int expire = content.isExpireContent();
            if(expire == 1) {
                getControlView().setIsPlayItem(content);
                QUtil.getInstance().showToastMessage("구매 기간이 만료된 컨텐츠입니다.\n다음 컨텐츠가 재생됩니다.");
                // Skips ahead; setNextPlay resets m_startTime and calls back into this method for
                // the next item, so a run of expired items is stepped through one by one.
                setNextPlay();
            }
            else if(expire == 2) {
                getControlView().setIsPlayItem(content);
                QUtil.getInstance().showToastMessage("재생횟수가 초과된 컨텐츠입니다.\n다음 컨텐츠가 재생됩니다.");
                setNextPlay();
            }
            else {

                // Stores the outgoing item's position in the database and in its list entry so it
                // can be resumed later.
                if(m_content != null) {
                    QListItem nowitem = m_controlView.findPlayList(m_content.m_fileidx, m_content.m_dir, m_content.m_buyid);
                    if(nowitem != null){
                        ContentValues cv = new ContentValues();
                        long val = getCurrentTime();
                        cv.put("playtime", val);
                        QDataBase.getInstance().updatePlaytime(cv, nowitem.getContent());
                        nowitem.getContent().m_playtime = val;
                        QUtil.getInstance().getGlobalPlayListLayout().readPlayList(QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname());
                    }
                }

                m_content = content;
                QListItem nowitem = m_controlView.findPlayList(content.m_fileidx, content.m_dir, content.m_buyid);
                if(nowitem != null) {
                    // Using the list's own object keeps playtime changes visible to the play list.
                    m_content = nowitem.getContent();
                    m_controlView.setIsPlayItem(m_content);
                }

                m_isStreaming = m_content.m_dir.equals("streaming");
                m_getDatauri = uri;
                m_streamingUrl = "";

                if(m_isStreaming) {
                    // Only a fresh start on a stream can prompt; a resume from the mini player
                    // (m_startTime set) skips the mobile-data question. Playback then starts only
                    // if the user confirms.
                    if(m_startTime == -1 && QSettingData.getInstance().getUseWifiCheck() && QUtil.getInstance().isWifiConnected() == 2) {
                        QUtil.getInstance().getGlobalAlertDlg().setDialog(new QAlertDlg.OnBtnClickListener() {
                            @Override
                            public void clickOk() {
                                streamingVideo();
                            }

                            @Override
                            public void clickCancel() {

                            }
                        }, "무선랜(Wi-Fi)에 연결되지 않았습니다.\n이동통신망(3G/4G) 데이터로 사용 하시겠습니까?", false);
                        return;
                    }
                }
                else {
                    // A local file must have a matching entry in the download group; its record is
                    // kept for setControlDuration.
                    QListItem item = QUtil.getInstance().getGlobalDownloadLayout().findDownloadContent(QDataBase.DOWNLOAD_GROUP_NAME, m_content.m_fileidx, m_content.m_dir, m_content.m_buyid);
                    if(item == null) {
                        QUtil.getInstance().showToastMessage("동영상을 재생할 수 없습니다.");
                        // Clears any pending mini-player start so it is not applied to a later
                        // item.
                        m_startTime = -1;
                        return;
                    }
                    m_downContent = item.getContent();
                }
                streamingVideo();
            }
        }
    }

    /**
     * Adds to the play list held by the full-screen controls; the result comes from that layout.
     */
    public boolean insertPlayList(QDataBase.content content, boolean isSelect) {
        return m_controlView.getControlFull().getPlayListLayout().insertItem(content, isSelect);
    }

    public void play() {
        m_controlView.setPlay(true);
        // On the first play of an item with a saved playtime, playback stays paused until
        // onPlayerStateChanged offers the resume choice.
        if(m_isFirstPlay && m_content.m_playtime != 0)
            m_player.setPlayWhenReady(false);
        else
            m_player.setPlayWhenReady(true);
    }

    public void pause() {
        m_controlView.setPlay(false);
        m_player.setPlayWhenReady(false);
    }

    /**
     * Also drops the loaded media, so the player goes to STATE_IDLE until prepared again.
     */
    public void stop() {
        m_controlView.setPlay(false);
        m_player.setPlayWhenReady(false);
        m_player.stop();
    }

    /**
     * Saves the position of the current item, hides the view and swaps in a fresh idle player so
     * later calls still have a non-null player.
     */
    public void closeVideo() {
        try {
            if(m_content != null) {
                QListItem nowitem = m_controlView.findPlayList(m_content.m_fileidx, m_content.m_dir, m_content.m_buyid);
                if(nowitem != null){
                    ContentValues cv = new ContentValues();
                    long val = getCurrentTime();
                    cv.put("playtime", val);
                    QDataBase.getInstance().updatePlaytime(cv, nowitem.getContent());
                    nowitem.getContent().m_playtime = val;
                    QUtil.getInstance().getGlobalPlayListLayout().readPlayList(QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname());
                    // m_content is cleared only when the item was found in the play list.
                    m_content = null;
                }
            }

            hide();
            stop();
            releasePlayer();
            initPlayer();
            m_controlView.setClearIsPlayItem();
        }
        catch (Exception e) {
        }
    }

    public long getDuration() {
        // The player reports a negative duration while it is unknown; that case is mapped to 0.
        return  (m_player.getDuration() >= 0) ? m_player.getDuration() : 0;
    }

    public long getCurrentTime() {
        return  m_player.getCurrentPosition();
    }

    public int getMaxVolume() {
        return m_nMaxVolume;
    }

    public int getCurVolume() {
        int val = 0;
        try {
            val = m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        catch (Exception e) {
        }
        return val;
    }

    public void setCurVol(int val) {
        try {
            m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, val, 0);
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns window brightness on a 0–100 scale; a negative window value means the system default
     * and is reported as 50.
     */
    public int getCurrentBright() {
        int val = 0;
        try {
            WindowManager.LayoutParams lp = m_mainActivity.getWindow().getAttributes();
            val = (int) (lp.screenBrightness * 100);
            if (lp.screenBrightness < 0)
                val = 50;
        }
        catch (Exception e) {
        }
        return val;
    }

    public void setBright(int val) {
        // A value of 0 is ignored, so dragging brightness to the bottom leaves the last non-zero
        // level in place.
        if( val == 0)  // 0일때는 처리 안되게
            return;
        try {
                WindowManager.LayoutParams lp = m_mainActivity.getWindow().getAttributes();
                // Maps 0–100 to the window's 0.0–1.0 range, for example 40 becomes 0.4.
                lp.screenBrightness = val / (float) 100;
                m_mainActivity.getWindow().setAttributes(lp);
        }
        catch (Exception e) {
        }
    }

    public boolean isPlaying() {
        // Reports the play-when-ready flag, so a buffering player that is set to play counts as
        // playing.
        return m_player.getPlayWhenReady();
    }

    /**
     * Pending horizontal-drag offset in ms; seek() clears it, and STATE_READY reapplies it from
     * the touch-down position if it is still set.
     */
    long m_curSeek = 0;
    public void seek(long val) {
        try {
            // Requests made while buffering are ignored, which is why STATE_READY retries a
            // pending drag offset.
            if(m_player.getPlaybackState() != Player.STATE_BUFFERING) {
                if (val > m_controlView.getSeekMax())
                    val = m_controlView.getSeekMax();
                m_curSeek = 0;
                m_player.seekTo(val);
                // The seek bar works in whole seconds, so 65 400 ms shows as 65.
                m_controlView.setSeek((int) (val / 1000));
            }
        }
        catch (Exception e) {
        }
    }

    public void setDoubletabAnimation(boolean fastfoward) {
        // When full-screen controls are visible they run their own animation; otherwise the side
        // icon fades from opaque to clear over one second and the controls are hidden.
        if( m_controlView.isShown() && isFull() ) {
            m_controlView.setDoubletabAnimation(fastfoward);
        }
        else {
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(1000);
            alpha.setFillAfter(true); // Tell it to persist after the animation ends
            if (fastfoward) {
                m_btnFastfowardAnimation.setAlpha(1.0f);
                m_btnFastfowardAnimation.startAnimation(alpha);
            }
            else {
                m_btnRewindAnimation.setAlpha(1.0f);
                m_btnRewindAnimation.startAnimation(alpha);
            }
            m_controlView.setVisibility(GONE);
        }
    }

    /**
     * Shows gesture feedback centred on the video; with a line break, the second line is drawn at
     * 110 dp, for example "01:05\n[ + 00:30 ]". An empty string hides the box and brings back the
     * middle controls.
     */
    public void setInfoText(String text) {
        try {
            // While locked no feedback text is shown.
            if(m_isLock)
                return;
            if(text.indexOf("\n") != -1) {
                String[] split = text.split("\n");
                SpannableStringBuilder span = new SpannableStringBuilder(split[1]);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(QUtil.getInstance().PixelFromDP(110));
                span.setSpan(sizeSpan, 0, split[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                m_textView.setText(split[0]);
                m_textView.append("\n");
                m_textView.append(span);
            }
            else
                m_textView.setText(text);

            if( text.isEmpty() )	{
                m_controlView.showMiddle(true);
                m_textView.setBackgroundColor(Color.TRANSPARENT);
            }
            else {
                m_controlView.showMiddle(false);
                m_textView.setBackgroundColor(0xBB000000);
            }
        }
        catch (Exception e) {

        }
    }

    private boolean m_bMoveVolume = false;
    private boolean m_bMoveBright = false;
    private boolean m_bMoveHor = false;
    private boolean m_bMoveVer = false;
    private int m_startVol = 0;
    private int m_startBright = 0;
    /**
     * Player position in ms at touch-down, the base for horizontal drag seeking.
     */
    long cur = 0;
    /**
     * Set by onDoubleTap and read by the delayed toggle and touchUp so a double tap does not also
     * show or hide the controls.
     */
    private boolean m_isDoubleTab = false;

    /**
     * The change is delayed 250 ms so a second tap within that window sets m_isDoubleTab and
     * cancels the toggle.
     */
    public void setControlShow(boolean show) {
        if(show) {
            Handler exitHandler = new Handler();
            exitHandler.postDelayed(new Runnable() {
                public void run() {
                    if(!m_isDoubleTab)
                        m_controlView.setVisibility(VISIBLE);
                    m_isDoubleTab = false;
                }
            }, 250);
        }
        else {
            Handler exitHandler = new Handler();
            exitHandler.postDelayed(new Runnable() {
                public void run() {
                    if(!m_isDoubleTab) {
                        m_controlView.setVisibility(GONE);
                        m_controlView.hideMenu();
                    }
                    m_isDoubleTab = false;
                }
            }, 250);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        if(m_playerListener != null)
            m_playerListener.show(true);
        // Paired with hide(), which switches the status bar back to the app colour.
        QUtil.getInstance().setStatusBarColor(Color.BLACK); // status backgournd color 정하기
    }

    public void hide() {
        setVisibility(GONE);
        if(m_playerListener != null)
            m_playerListener.show(false);
        QUtil.getInstance().setStatusBarColor(0xFF0275F4); // status backgournd color 정하기
    }

    /**
     * Updates the duration, moves the seek bar unless the user is dragging it, and schedules the
     * next run in one second.
     */
    public void sendSeek() {
        try {
            setControlDuration();

            if(isPlaying() && !m_touchSeek)
                m_controlView.setSeek((int) (m_player.getCurrentPosition() / 1000));
            m_timer.removeMessages(SEND_SEEK);
            Message msg = m_timer.obtainMessage(SEND_SEEK);
            m_timer.sendMessageDelayed(msg, 1000);
        }
        catch (Exception e) {
        }
    }

    public void setFull(boolean full) {
        m_controlView.setFullVideo(full);
    }

    public void setLock(boolean lock) {
        m_controlView.setLock(lock);
    }

    public boolean isFull() {
        return m_controlView.isFull();
    }

    public QPlayerControlView getControlView() {
        return m_controlView;
    }



    ////////////////
    // 이벤트
    /////////////////
    public void setNextPlay() {
        // Clears any mini-player start time so it does not apply to the next item.
        m_startTime = -1;
        QDataBase.content c = m_controlView.getNextItem();
        if(c != null)
            setVideoSrc(c);
        else {
            QUtil.getInstance().showToastMessage("다음 재생 목록이 없습니다.");
        }
    }

    public void setPrevPlay() {
        m_startTime = -1;
        QDataBase.content c = m_controlView.getPrevItem();
        if(c != null) {
            setVideoSrc(c);
        }else {
            QUtil.getInstance().showToastMessage("이전 재생 목록이 없습니다.");
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // While a partial download loads, the playable duration grows, so the seek range is
        // refreshed here as well.
        setControlDuration();
    }

    /**
     * Drives loading visibility, the first-play resume logic and end-of-media handling. Only
     * STATE_READY that reaches the break and STATE_ENDED fall through to the end-of-video check
     * below.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                setControlShow(false);
                // A black loading background covers the idle surface; STATE_READY makes it
                // transparent again.
                m_loadingView.setBackgroundColor(Color.BLACK);
                return;
            case Player.STATE_BUFFERING:
                m_loadingView.setVisibility(VISIBLE);
                return;
            case Player.STATE_READY:
                m_loadingView.setBackgroundColor(Color.TRANSPARENT);
                if (m_curSeek != 0)
                    seek(cur + m_curSeek);
                m_loadingView.setVisibility(GONE);
                if (m_isFirstPlay) {
                    m_isFirstPlay = false;

                    // A mini-player handoff wins over the saved playtime and is used once.
                    if(m_startTime >= 0) {
                        m_player.seekTo(m_startTime);
                        play();
                        m_startTime = -1;
                        return;
                    }
                    if(m_content.m_playtime != 0) {
                        // Resuming is offered only when the saved position is past the first 5%
                        // and not in the last 5%: for 600 000 ms the window is above 30 000 and up
                        // to 570 000 ms.
                        long startlimit = (getDuration() * 5L)/100;
                        long endlimit = getDuration() - startlimit;

                        if (m_content.m_playtime > startlimit && m_content.m_playtime <= endlimit) {
                            String title = String.format("%s\n이전 재생 위치부터 이어서 보시겠습니까?", m_content.m_filename);
                            QUtil.getInstance().getGlobalAlertDlg().setDialog(new QAlertDlg.OnBtnClickListener() {
                                @Override
                                public void clickOk() {
                                    // m_isFirstPlay is already false, so play() now starts
                                    // playback; this choice plays without seeking to the saved
                                    // position.
                                    play();
                                }

                                @Override
                                public void clickCancel() {
                                    // Seeks to the saved position before starting.
                                    seek(m_content.m_playtime);
                                    play();
                                }
                            }, title, "처음부터 보기", "이어보기");
                        } else {
                            play();
                            return;
                        }
                    }
                }
                break;
            case Player.STATE_ENDED:
                break;
            default:
                return;
        }

        // Once the position reaches the duration the player rewinds and pauses, then advances only
        // when continuous play is enabled in the play list.
        if (m_player.getCurrentPosition() >= m_player.getDuration()){
            m_player.seekTo(0);
            pause();

            if(m_controlView.getControlFull().getPlayListLayout().isContinuePlay())
                setNextPlay();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Reports the failing file name, drops any pending start time and moves on only when
        // continuous play is enabled.
        String msg = String.format("%s\n동영상을 재생할 수 없습니다.", m_content.m_filename);
        QUtil.getInstance().showToastMessage(msg);
        m_startTime = -1;

        if(m_controlView.getControlFull().getPlayListLayout().isContinuePlay())
            setNextPlay();
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * On Android M and later, the overlay permission is needed first; without it the settings page
     * opens and nothing else happens. Otherwise the mini-player service gets the item and current
     * position, and this view closes.
     */
    public void startMiniPlayer(String fileidx, String dir, String grouname, String buyid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(m_mainActivity)) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + m_mainActivity.getPackageName()));
                m_mainActivity.startActivityForResult(intent, 1234);
            }
            else {
                // Remembered so stopMiniPlayer can return to the same orientation.
                m_miniResumeFull = isFull();
                Intent intent = new Intent(m_mainActivity, QMiniPlayer.class);
                intent.putExtra("fileidx", fileidx);
                intent.putExtra("dir", dir);
                intent.putExtra("groupname", grouname);
                intent.putExtra("playtime", getCurrentTime());
                intent.putExtra("buyid", buyid);
                m_mainActivity.startService(intent);
                closeVideo();
            }
        } else {
            m_miniResumeFull = isFull();
            Intent intent = new Intent(m_mainActivity, QMiniPlayer.class);
            intent.putExtra("fileidx", fileidx);
            intent.putExtra("dir", dir);
            intent.putExtra("groupname", grouname);
            intent.putExtra("playtime", getCurrentTime());
            intent.putExtra("buyid", buyid);
            m_mainActivity.startService(intent);
            closeVideo();
        }
    }

    /**
     * Always stops the service; unless forced, it reopens the named item at the mini player's
     * position and restores the saved orientation.
     */
    public void stopMiniPlayer(String fileidx, String dir, String buyid, long playtime, boolean force) {
        Intent intent = new Intent(m_mainActivity, QMiniPlayer.class);
        m_mainActivity.stopService(intent);

        if(!force) {
            QListItem item = m_controlView.findPlayList(fileidx, dir, buyid);
            if(item == null) {
                QUtil.getInstance().showToastMessage("재생목록에서 동영상을 찾을 수 없습니다.");
            }
            else {
                // setVideoSrc and STATE_READY read this to skip the Wi-Fi prompt and start at the
                // handed-back position.
                m_startTime = playtime; // mini player에서 시작한 동영상의 시작시간을 지정
                setVideoSrc(item.getContent());

                if(m_playerListener != null)
                    m_playerListener.orien(m_miniResumeFull);
            }
        }
    }

    private class QGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Tapping twice on the right half jumps forward 10 s and on the left half back 10 s,
         * clamped to 0 and the duration; ignored while locked.
         */
        public boolean onDoubleTap(MotionEvent ev) {
            if(!m_isLock) {
                m_isDoubleTab = true;
                long val = getCurrentTime();
                if (ev.getX() > getWidth() / 2) {
                    val += 10 * 1000;
                    if( val > getDuration() )
                        val = getDuration();

                    seek(val);
                    setDoubletabAnimation(true);
                }
                else {
                    val -= 10 * 1000;
                    if( val < 0 )
                        val = 0;
                    seek(val);
                    setDoubletabAnimation(false);
                }
            }
            // Returning false leaves the event unconsumed for the detector; touch handling here
            // does not depend on it.
            return false;
        }

        public void onLongPress(MotionEvent ev) {
            // A long press moves the current item into the floating mini player.
            startMiniPlayer(m_content.m_fileidx, m_content.m_dir, m_content.m_groupname, m_content.m_buyid);
        }
    }


    private int touchDownPosX;
    private int touchDownPosY;

    /**
     * Runs its own drag handling for seeking, volume and brightness before passing each event to
     * the standard detector for double tap and long press.
     */
    private class QGestureDetector extends GestureDetector {

        public QGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                // Raw screen coordinates are used, so drag distances stay correct even if the view
                // moves.
                int X = (int) event.getRawX();
                int Y = (int) event.getRawY();
                int action = event.getAction();

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownPosX = X;
                        touchDownPosY = Y;
                        m_bMoveHor = false;
                        m_bMoveVer = false;
                        m_bMoveVolume = false;
                        m_bMoveBright = false;
                        // Cleared on every press; the detector sets it again during this same
                        // event if it is the second tap, since the super call comes after this
                        // switch.
                        m_isDoubleTab = false;

                        // The right 20% of the width controls volume and the left 20% brightness;
                        // a press in the middle only allows seeking.
                        if (X > (int) (getWidth() * 0.8)) {
                            m_bMoveVolume = true;
                            m_startVol = getCurVolume();
                        }
                        if (X < (int) (getWidth() * 0.2)) {
                            m_bMoveBright = true;
                            m_startBright = getCurrentBright();
                        }

                        m_timer.removeMessages(HIDE_CONTROL);
                        // Saves the start position so each move computes the seek from a fixed
                        // base rather than piling up.
                        cur = m_player.getCurrentPosition();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if(m_isLock)
                            return true;

                        int x = X - touchDownPosX;
                        int y = Y - touchDownPosY;

                        // The axis is fixed by the first move past 50 px, horizontal checked
                        // first, and kept until the finger lifts.
                        if (m_bMoveHor || m_bMoveVer) {
                            // 이미 방향이 정해짐
                        } else if (x > 50 || x < -50) {
                            m_bMoveHor = true;
                        } else if (y > 50 || y < -50) {
                            m_bMoveVer = true;
                        }

                        if (m_bMoveHor) {
                            final int maxSeek = 120000; // 화면 reght to left 한번에 2분 이동
                            int width = getWidth();
                            m_curSeek = 0;

                            int point = X - touchDownPosX;
                            if( point != 0 ) {
                                // One full-width swipe equals 120 s: on a 1080-pixel view a 540 px
                                // drag right gives +60 000 ms.
                                m_curSeek = point * maxSeek / width;
                            }

                            long seektime = cur + m_curSeek;

                            if( seektime < 0 )
                                seektime = 0;
                            if( m_controlView.getSeekMax() < seektime )
                                seektime = m_controlView.getSeekMax();

                            // Splits the target into hours, minutes and seconds; for 3 725 000 ms
                            // that is 1, 2 and 5.
                            int h = (int) (seektime / 1000 / 3600);
                            int m = (int) (seektime / 1000 % 3600/ 60);
                            int s = (int) (seektime / 1000 % 3600 % 60);
                            String msg;
                            long tmpCurTime;
                            if(m_curSeek<0) {
                                tmpCurTime= m_curSeek*-1;
                            }
                            else {
                                tmpCurTime= m_curSeek;
                            }
                            // Hours are shown only past one hour; the bracketed part is the drag
                            // offset as minutes and seconds with its sign, and a zero offset shows
                            // "-".
                            if( seektime > 3600 * 1000 )
                                msg = String.format("%02d:%02d:%02d\n[ %s %02d:%02d ]", h, m, s, m_curSeek > 0?"+":"-",  tmpCurTime/1000/60, tmpCurTime/1000%60);
                            else
                                msg = String.format("%02d:%02d\n[ %s %02d:%02d ]", m, s, m_curSeek > 0?"+":"-",tmpCurTime/1000/60, tmpCurTime/1000%60);
                            setInfoText(msg);
                            // Seeks live while dragging; during buffering seek() ignores it and
                            // STATE_READY reapplies m_curSeek.
                            seek(seektime);
                        } else if (m_bMoveVer) {
                            if (m_bMoveVolume) {
                                // Upward movement raises the value; 80% of the height spans the
                                // full range. With height 1000 and max 15, a 400 px lift adds 400
                                // × 15 / 800 = 7 steps.
                                int val = touchDownPosY - Y;
                                int max = getMaxVolume();
                                int h = (int) (getHeight() * 0.8);
                                int vol = m_startVol + (val * max / h);
                                if (vol > max)	{
                                    vol = max;
                                }
                                if (vol < 0)	{
                                    vol = 0;
                                }
                                setCurVol(vol);
                                String msg = String.format( "음량 : %d", vol );
                                setInfoText(msg);
                            } else if (m_bMoveBright) {
                                int val = touchDownPosY - Y;
                                int max = 100;
                                int h = (int) (getHeight() * 0.8);
                                // Same scaling over 0–100: with height 1000, a 200 px lift adds 25
                                // to the starting brightness.
                                int bright = m_startBright + (val * max / h);
                                if (bright > max)	{
                                    bright = max;
                                }
                                if (bright < 0)		{
                                    bright = 0;
                                }
                                setBright(bright);
                                String msg = String.format( "밝기 : %d", bright );
                                setInfoText(msg);
                            }
                        }
                    break;
                    case MotionEvent.ACTION_UP:
                        touchUp();
                        break;
                }


            } catch (Exception e) {
            }
            // The base detector still sees every event, including moves ignored while locked, so
            // double tap and long press keep working.
            return super.onTouchEvent(event);
        }


    }

    /**
     * Restarts the control hide countdown, clears the info text and finishes the gesture: a final
     * seek for a horizontal drag, nothing more for a vertical one, and a controls toggle for a
     * plain tap.
     */
    private void touchUp() {
        m_timer.removeMessages(HIDE_CONTROL);
        Message msg = m_timer.obtainMessage(HIDE_CONTROL);
        m_timer.sendMessageDelayed(msg, Constant.PLAYER_CONTROL_HIDE_TIME);

        setInfoText("");
        if (m_bMoveHor) {
            long curPos = getCurrentTime();
            // Adds the drag offset to the live position and clamps it to the seek range before the
            // final seek.
            curPos += m_curSeek;

            if (curPos < 0)
                curPos = 0;
            if (curPos > m_controlView.getSeekMax())
                curPos = m_controlView.getSeekMax();

            m_isBuffring = false;
            seek(curPos);
            m_bMoveHor = false;
            m_bMoveVer = false;
        } else if (m_bMoveVer) {
            m_bMoveHor = false;
            m_bMoveVer = false;
        } else {
            // A plain tap toggles the controls unless it was part of a double tap.
            if (!m_isDoubleTab)
                setControlShow(!m_controlView.isShowControl());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the custom detector and are always consumed, so nothing reaches views
        // underneath.
        m_gestureDetector.onTouchEvent(event);
        return true;
    }



    public void onStart() {
    }

    public void onResume() {
    }

    /**
     * Leaving the screen pauses playback but keeps the player so it can resume.
     */
    public void onPause() {
        pause();
    }

    public void onStop() {
        pause();
    }

    public void onDestroy() {
        // Frees decoders and buffers when the host is destroyed.
        releasePlayer();
    }

    /**
     * Sets the seek range in seconds; for a local file still downloading, it is limited to the
     * downloaded share minus a 5% margin.
     */
    public void setControlDuration() {
        try {
            if(!m_isStreaming) {
                if( m_downContent.m_downstate == QDownload.DOWN_COMPLETE || m_downContent.m_fsize == 0 )
                    m_controlView.setDuration((int) (getDuration() / 1000));
                else{
                    // For a 600 000 ms video with half the bytes present this gives 300 s;
                    // multiplying by 0.95f, which is stored slightly below 0.95, then truncating
                    // to long gives 284.
                    long cur = ((m_player.getDuration()*(m_downContent.m_cursize))/m_downContent.m_fsize)/1000;
                    cur *= (double) 0.95f;
                    m_controlView.setDuration((int)cur);
                }

            }
            else
                m_controlView.setDuration((int) (getDuration() / 1000));
        } catch (Exception e) {
        }
    }
}
