/*
 * Plays a saved group's videos, one after another, in a small window that floats over other apps.
 * onStartCommand loads the group named in the intent and finds the requested entry. setVideoSrc
 * skips expired or undownloaded entries, then a worker thread fetches the stream URL for streaming
 * entries and posts PLAY_VIDEO to m_timer, which builds a fresh player on the main thread. Player
 * events move through the list: the end of a video or an error advances m_idx, and the first READY
 * state seeks to the saved resume time. Drag, pinch and double-tap handlers all change the same
 * mParams, which WindowManager uses to place the window.
 */
package com.garlaro.filetour.QMiniPlayer;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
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
import com.garlaro.filetour.MainActivity;
import com.garlaro.filetour.QListItem;
import com.garlaro.filetour.R;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QHttp;
import com.garlaro.filetour.UTIL.QUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Foreground-less service that floats a small video window over other apps via WindowManager. It
 * plays a saved group list from one entry on, can be dragged and pinch-resized, and can hand off to
 * MainActivity.
 */
public class QMiniPlayer extends Service implements Player.EventListener {
    /**
     * Shared window layout: drag writes x and y, pinch writes width and height, and no change
     * shows until updateViewLayout runs with it.
     */
    private WindowManager.LayoutParams mParams;
    private WindowManager mManager;
    private FrameLayout mView;
    private boolean isMove = false; // 화면터치 - up이벤트 발생시 클릭인지 아닌지 구분하기 위하여
    private float mTouchX, mTouchY; // 손가락 터치 위치
    /**
     * Snapshot of mParams.x/y taken at ACTION_DOWN, so each drag offset is added to where the
     * window started rather than to where it is now.
     */
    private int mViewX, mViewY; // 화면 위치

    /**
     * Entries of the saved group; m_idx is -1 when the requested entry is not found, and
     * setNextPlay may push it past the end, which ends playback.
     */
    private ArrayList<QDataBase.content> m_playList;
    private int m_idx;
    /**
     * Entry now playing; for local files it is replaced by the download list's copy, and it stays
     * null until an entry is accepted, which stopMiniPlayer checks.
     */
    private QDataBase.content m_content;
    private Handler m_mainHandler;
    private DataSource.Factory m_mediaDataSourceFactory;
    private MediaSource m_mediaSource;
    private SimpleExoPlayer m_player;
    private SimpleExoPlayerView m_simpleExoPlayerView;
    private boolean m_isStreaming = false;
    /**
     * Source URI of the current entry; for streaming entries QHttp resolves it into
     * m_streamingUrl, which is reset to "" for each new entry.
     */
    private Uri m_getDatauri;
    private String m_streamingUrl = "";
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Buffering limits in milliseconds: at least 2000 and at most 30000 buffered, and 1000 needed
     * to start or to resume after a rebuffer.
     */
    private static final LoadControl LOAD_CONTROL = new DefaultLoadControl(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE), 2000, 30000, 1000L, 1000L);
    /**
     * Resume position in ms from the intent, applied once at the first READY state; setNextPlay
     * zeroes it so later entries start from the beginning.
     */
    private long m_startTime = 0;
    private QMiniPlayerContol m_control;
    private int m_dw, m_dh;
    /**
     * Set just before prepare and cleared at the first READY state, so the seek to m_startTime
     * happens once per source, not each time buffering returns to READY.
     */
    private boolean m_isFirstPlay = false;

    /**
     * Links the overlay buttons to the service: play toggles playWhenReady, close stops the
     * service, and stopmini hands playback to MainActivity.
     */
    private QMiniPlayerContol.OnClickControlListenet m_clickControlListener = new QMiniPlayerContol.OnClickControlListenet() {
        @Override
        public void play(boolean isplay) {
            m_player.setPlayWhenReady(isplay);
        }

        @Override
        public void close() {
            // Stopping the service leads to onDestroy, which removes the floating window and
            // releases the player.
            Intent intent = new Intent(getApplicationContext(), QMiniPlayer.class);
            getApplicationContext().stopService(intent);
        }

        @Override
        public void stopmini() {
            stopMiniPlayer();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        m_dw = QUtil.getInstance().getDeviceWidth();
        m_dh = QUtil.getInstance().getDeviceHeight();

        // Inflated with no parent because the view is attached straight to the WindowManager.
        mView = (FrameLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.qminiplayer, null);
        mView.setOnTouchListener(mViewTouchListener);

        m_scaleGestureDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        m_gestureDetector = new GestureDetector(getApplicationContext(), new QGestureListener());

        // TYPE_PHONE draws over other apps, and FLAG_NOT_FOCUSABLE leaves key input to the app
        // underneath; the WRAP_CONTENT sizes are replaced below.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);

        // Top-left gravity makes x and y offsets from the screen's top-left corner, which the drag
        // clamping relies on.
        mParams.gravity = Gravity.TOP | Gravity.LEFT;

        // Full-width 16:9 size that the pinch scale multiplies; e.g. width 1080 gives height 9720
        // / 16 = 607.
        m_maxWidth = QUtil.getInstance().getDeviceWidth();
        m_maxHeight =  m_maxWidth * 9 / 16;

        // Starts at 0.8, matching m_fPlayerScale: 1080 gives 864 by 486, x = (1080 - 864) / 2 =
        // 108 and y = (607 - 486) / 2 = 60.
        mParams.width = (int)(QUtil.getInstance().getDeviceWidth() * 0.8f);
        mParams.height = mParams.width * 9 / 16;
        mParams.x = (m_maxWidth - mParams.width) / 2;
        mParams.y = (m_maxHeight - mParams.height) / 2;

        mManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mManager.addView(mView, mParams);

        m_mainHandler = new Handler();
        // 동영상 미디어소스 설정
        m_mediaDataSourceFactory = new DefaultDataSourceFactory(
                getApplicationContext(), Util.getUserAgent(getApplicationContext(), "FiletourApp"), BANDWIDTH_METER);

        // Created before initPlayer, which attaches the new player to this view.
        m_simpleExoPlayerView = new SimpleExoPlayerView(getApplicationContext());
        // 플레이어 설정...
        initPlayer();
        mView.addView(m_simpleExoPlayerView);

        // Added after the player view so the controls are drawn on top of the video.
        m_control = new QMiniPlayerContol(getApplicationContext());
        mView.addView(m_control);
        m_control.setOnClickControlListener(m_clickControlListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mView != null) {//서비스 종료시 뷰 제거. *중요 : 뷰를 꼭 제거 해야함.
            mManager.removeView(mView);
            mView = null;
        }

        releasePlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and runs only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process died brings no intent, so nothing to play.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Extras identifying one saved entry; "playtime" is the same millisecond position that
        // stopMiniPlayer sends back.
        String fileidx = intent.getStringExtra("fileidx");
        String dir = intent.getStringExtra("dir");
        String groupname = intent.getStringExtra("groupname");
        String buyid = intent.getStringExtra("buyid");
        m_startTime = intent.getLongExtra("playtime", 0);

        m_playList = QDataBase.getInstance().getSaveList(groupname);
        m_idx = findPlaylist(fileidx, dir, buyid);

        // When nothing matches, nothing plays and the empty window stays until closed.
        if (m_idx != -1) {
            setVideoSrc(m_playList.get(m_idx));
        }

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Opens MainActivity at the current entry and position, then stores that position in the
     * database; the service itself keeps running.
     */
    private void stopMiniPlayer() {
        // Nothing was found to play, so there is no position to hand over.
        if (m_content == null)
            return;
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("type", "mini");
        intent.putExtra("fileidx", m_content.m_fileidx);
        intent.putExtra("dir", m_content.m_dir);
        intent.putExtra("buyid", m_content.m_buyid);
        intent.putExtra("playtime", m_player.getCurrentPosition());

        // Needed to start an activity from the application context, outside any activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);

        // Stored position lets the entry resume from here later.
        ContentValues values = new ContentValues();
        values.put("playtime", m_player.getCurrentPosition());
        QDataBase.getInstance().updatePlaytime(values, m_content);
    }

    /**
     * Linear search, first match on all three keys, or -1 when none matches.
     */
    private int findPlaylist(String fileidx, String dir, String buyid) {
        int idx = -1;

        for(int i = 0; i < m_playList.size(); i++) {
            QDataBase.content content = m_playList.get(i);
            if(content.m_dir.equals(dir) &&
                    content.m_fileidx.equals(fileidx) &&
                    content.m_buyid.equals(buyid)) {
                idx = i;
                break;
            }
        }

        return idx;
    }

    /**
     * Advances to the next entry; past the end it does nothing more, e.g. with 3 entries m_idx
     * goes 2 to 3 and stops.
     */
    private void setNextPlay() {
        m_startTime = 0;
        if (++m_idx < m_playList.size())
            setVideoSrc(m_playList.get(m_idx));
    }

    /**
     * Runs the network request off the main thread; local files also pass through here, so both
     * paths reach PLAY_VIDEO on the main thread through m_timer.
     */
    public void streamingVideo() {
        Thread myCon = new Thread() {
            public void run() {
                QHttp qhttp = new QHttp();
                if(m_isStreaming)
                    m_streamingUrl = qhttp.ConnectGet(m_getDatauri.toString());

                Message msg = m_timer.obtainMessage(PLAY_VIDEO);
                m_timer.sendMessage(msg);
            }
        };
        myCon.start();
    }

    /**
     * Skipped entries call setNextPlay, which calls back here, so a run of unplayable entries is
     * stepped over in one chain.
     */
    private void setVideoSrc(QDataBase.content content) {
        Uri uri = content.getUri(false);
        if(content.isExpireContent() > 0) {
            setNextPlay();
        } else {
            m_content = content;
            // A dir of "streaming" marks an entry that is fetched over the network rather than
            // read from disk.
            m_isStreaming = m_content.m_dir.equals("streaming");

            m_getDatauri = uri;
            m_streamingUrl = "";

            if (!m_isStreaming) {
                // A local entry plays only if the download list holds it, and that record's
                // content replaces the saved-list copy.
                QListItem item = QUtil.getInstance().getGlobalDownloadLayout().findDownloadContent(QDataBase.DOWNLOAD_GROUP_NAME, m_content.m_fileidx, m_content.m_dir, m_content.m_buyid);
                m_content = item == null ? null : item.getContent();
                if (m_content == null) {
                    setNextPlay();
                    return;
                }
            }

            streamingVideo();
        }
    }

    final int PLAY_VIDEO = 0;
    /**
     * Handler bound to the looper of the thread that creates the service, so player work posted
     * from streamingVideo runs there.
     */
    private Handler m_timer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case PLAY_VIDEO:
                        // The service was destroyed while the request was in flight.
                        if (mView == null)
                            break;
                        Uri mp4VideoUri;

                        if (m_isStreaming) {
                            // Keeps only the text before the first '#', e.g. "a.mp4#x" becomes
                            // "a.mp4"; with no '#' the URL is unchanged.
                            String[] array = m_streamingUrl.split("#");
                            if(array.length > 1)
                                m_streamingUrl = array[0];

                            mp4VideoUri = Uri.parse(m_streamingUrl);
                        } else {
                            File file = new File(m_content.m_dir, m_content.getFilename());
                            mp4VideoUri = Uri.fromFile(file);
                        }

                        // A fresh player for each entry; initPlayer attaches it to the view and to
                        // this listener again.
                        releasePlayer();
                        initPlayer();

                        m_mediaSource = new ExtractorMediaSource(mp4VideoUri, m_mediaDataSourceFactory, new DefaultExtractorsFactory(),
                                                                    m_mainHandler, null);
                        m_player.setPlayWhenReady(true);
                        // Set before prepare so the coming READY state triggers the resume seek.
                        m_isFirstPlay = true;
                        m_player.prepare(m_mediaSource, true, false);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Builds a player only when none exists, so it is safe both in onCreate and after
     * releasePlayer.
     */
    private void initPlayer() {
        if(m_player == null) {
            RenderersFactory renderersFactory = new DefaultRenderersFactory(getApplicationContext());

            // 플레이어 생성
            m_player = ExoPlayerFactory.newSimpleInstance(renderersFactory, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(BANDWIDTH_METER )), LOAD_CONTROL);

            m_simpleExoPlayerView.setPlayer(m_player);
            m_player.addListener(this);
        }

        // Hides ExoPlayer's own controls; QMiniPlayerContol takes their place.
        m_simpleExoPlayerView.setUseController(false);
    }

    private void releasePlayer() {
        if(m_player != null) {
            m_player.release();
            m_player = null;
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

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // Rewinds, then moves on; on the last entry the player just stays rewound.
            case Player.STATE_ENDED:
                m_player.seekTo(0);
                setNextPlay();
                break;
            case Player.STATE_READY:
                if(m_isFirstPlay) {
                    m_isFirstPlay = false;
                    if(m_startTime > 0) {
                        m_player.seekTo(m_startTime);
                    }
                }
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // A failed entry is skipped in the same way as one that has finished.
        setNextPlay();
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    private class QGestureListener extends GestureDetector.SimpleOnGestureListener {
        public QGestureListener() {
        }

        @Override public boolean onDoubleTap(MotionEvent e) {// 두 번 탭하면 전체 화면 플레이어로 전환
            stopMiniPlayer();
            return false;
        }
    }

    /**
     * Applies size changes posted by onScale; dropping queued duplicates is harmless because
     * mParams already holds the latest size.
     */
    Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            mhandler.removeMessages(msg.what);

            mManager.updateViewLayout(mView, mParams);//위치 변경 업데이트
        }
    };

    /**
     * Set by onScaleBegin and cleared on the next ACTION_DOWN, so a pinch blocks dragging and the
     * tap toggle until a new touch starts.
     */
    private boolean m_bScalling = false;
    /**
     * Fraction of m_maxWidth/m_maxHeight, kept between 0.5 and 1.0.
     */
    private float m_fPlayerScale = 0.8f;
    private float m_fPlayerScaleMin = 0.5f;
    private float m_fPlayerScaleMax = 1.0f;
    private int m_maxWidth;
    private int m_maxHeight;
    private ScaleGestureDetector m_scaleGestureDetector;
    private GestureDetector m_gestureDetector;

    private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The detectors see each event first, so onScaleBegin can set m_bScalling before the
            // switch below handles the same event.
            m_scaleGestureDetector.onTouchEvent(event);
            m_gestureDetector.onTouchEvent(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 손가락 터치
                    isMove = false;
                    m_bScalling = false;
                    mTouchX = event.getRawX();
                    mTouchY = event.getRawY();
                    mViewX = mParams.x;
                    mViewY = mParams.y;
                    break;

                // A touch that neither moved nor pinched counts as a tap and toggles the controls.
                case MotionEvent.ACTION_UP: // 손가락 뗌
                    if(m_bScalling) {
                        isMove = false;
                    }
                    else {
                        if(!isMove) {
                            m_control.setControlShow();
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE: // 손가락 움직임 중
                    if(m_bScalling) {
                        isMove = false;
                    }
                    else {
                        isMove = true;
                        // Offset from where the finger went down, not from the previous move
                        // event.
                        int x = (int) (event.getRawX() - mTouchX);
                        int y = (int) (event.getRawY() - mTouchY);

                        //움직인 위치가 -20~20 사이면 클릭으로 판단
                        if (x > -20 && x < 20 && y > -20 && y < 20) {
                            isMove = false;
                        } else {
                            x += mViewX;
                            y += mViewY;

                            // Keeps the window on screen, e.g. m_dw 1080, width 864, x 300: 864 +
                            // 300 > 1080, so x becomes 216.
                            if (x < 0)
                                x = 0;
                            if (mParams.width + x > m_dw)
                                x = m_dw - mParams.width;

                            if (y < 0)
                                y = 0;
                            if (mParams.height + y > m_dh)
                                y = m_dh - mParams.height;

                            mParams.x = x;
                            mParams.y = y;

                            mManager.updateViewLayout(mView, mParams);//위치 변경 업데이트
                        }

                        break;
                    }
            }


            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }
    };

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies by the step factor: 0.8 * 1.1 = 0.88 gives width 950 and height 534 on a
            // 1080-wide screen.
            m_fPlayerScale *= detector.getScaleFactor();
            if(m_fPlayerScale > m_fPlayerScaleMax)
                m_fPlayerScale = m_fPlayerScaleMax;
            if(m_fPlayerScale < m_fPlayerScaleMin)
                m_fPlayerScale = m_fPlayerScaleMin;

            mParams.width = (int)(m_fPlayerScale * m_maxWidth);
            mParams.height = (int)(m_fPlayerScale * m_maxHeight);

            // The layout update is posted to mhandler rather than applied inside the scale
            // callback.
            Message msg = mhandler.obtainMessage(0);
            mhandler.sendMessage(msg);

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            m_bScalling = true;

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mParams.width = (int)(m_fPlayerScale * m_maxWidth);
            mParams.height = (int)(m_fPlayerScale * m_maxHeight);
        }
    }
}
