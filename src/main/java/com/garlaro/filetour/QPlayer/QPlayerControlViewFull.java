/*
 * Builds a full-screen player overlay in code as a vertical stack of three parts. The top bar
 * holds the menu, mini-player and close buttons and the title. The middle frame holds the
 * transport buttons, a play list and a menu panel. The bottom bar holds the play-list and lock
 * buttons around a seek bar and two time labels. Clicks are forwarded to the QControlEventListener
 * given to setControlEventlistener, while the middle frame's visibility is switched locally so the
 * transport buttons hide whenever the menu or play list opens. Play and lock state live in button
 * tags that the handlers read back, and setLock, setPositionInit and hideMenu reset the shared
 * visibility, alpha and enabled flags.
 */
package com.garlaro.filetour.QPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlaro.filetour.QListItemView;
import com.garlaro.filetour.R;
import com.garlaro.filetour.SaveList.QDownloadLayout;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;
import com.garlaro.filetour.WebView.QPlayerWebViewClient;

/**
 * Extends LinearLayoutCompat so the three bars stack vertically; the orientation itself is set in
 * initBottom.
 */
public class QPlayerControlViewFull extends LinearLayoutCompat {
    // 상단
    private QImageButton                m_btnMenu;        // 메뉴버튼
    private QImageButton                m_btnClose;        // 닫기버튼
    private QImageButton                m_btnMini;        // 미니플레이어버튼
    private TextView                    m_contentFileName;    // 콘텐츠 제목

    private LinearLayoutCompat          m_topView;            // 상단 컨트롤뷰
    // 중단
    private FrameLayout                 m_middleView;        // 중단 컨트롤뷰
    /**
     * Its tag holds the drawable id it currently shows, R.drawable.pause or R.drawable.play, and
     * the click handler chooses between play() and pause() from that tag.
     */
    private QImageButton                m_btnPlay;            // 재생, 일시정지버튼
    private QImageButton                m_btnPrev;            // 이전버튼
    private QImageButton                m_btnNext;            // 다음버튼
    private QImageButton                m_btnOrien;        // 화면 방향 버튼
    private LinearLayoutCompat          m_menuView;        // 메뉴컨트롤뷰
    private WebView                     m_webView;            // 메뉴컨트롤뷰 - 구매자료 웹뷰
    private QDownlistView               m_downlistView;        // 메뉴컨트롤뷰 - 다운로드리스트
    /**
     * Added last among the middle frame's own children so it draws above the transport buttons;
     * registered with QUtil in the constructor and handed out by getPlayListLayout.
     */
    private QNowPlayListLayout          m_playListView;        // 재생목록
    private QImageButton                m_btnFastfoward;
    private QImageButton                m_btnRewind;
    // 하단
    private LinearLayoutCompat          m_bottomView;        // 하단 컨트롤뷰
    private QImageButton                m_btnPlaylist;        // 재생목록버튼
    /**
     * Tag holds R.drawable.unlock or R.drawable.lock; setLock never fades or disables this button,
     * so a locked overlay can still be unlocked.
     */
    private QImageButton                m_btnLock;        // Lock 버튼
    /**
     * Public so the owner can write progress and the two time labels directly; only drags by the
     * user are reported back to the listener.
     */
    public SeekBar                      m_seekBar;        // 시크바
    public TextView                     m_curTime;        // 현재시간
    public TextView                     m_duration;        // 재생시간

    /**
     * Null until setControlEventlistener is called; every handler checks it, so clicks before then
     * only change local visibility.
     */
    private QControlEventListener       m_controlEventlistener = null;
    /**
     * Receives download-list item taps routed in initMenu; null until setOnClickDownloadListener
     * is called, and taps are dropped while it is null.
     */
    private QDownloadLayout.OnClickDownloadListener m_onClickDownloadListener = null;

    /**
     * Kept for setOnUrlLoadingListener, which casts it to Activity.
     */
    private Context                     m_context;

    public QPlayerControlViewFull(@NonNull Context context) {
        this(context, null);
    }

    public QPlayerControlViewFull(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors end here; the whole overlay tree is built in code rather than
     * from an XML layout.
     */
    public QPlayerControlViewFull(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setBackgroundColor(Color.TRANSPARENT);  // 기본 배경색 투명

        // Must run before the QUtil call below, because it creates m_playListView.
        initButton(context);    // 필요한 버튼들을 초기화
        m_context = context;

        // Placed after initButton so the play list handed to QUtil is already constructed.
        QUtil.getInstance().setGlobalNowPlayListLayout(m_playListView);
    }

    /** 버튼 추가 */
    private void initButton(Context context) {
        // Order matters: initMiddle creates m_playListView and, through initMenu, m_menuView,
        // m_webView and m_downlistView, which initBottom and the click handlers use; the parts are
        // also added to this layout in top, middle, bottom order.
        initTop(context);
        initMiddle(context);
        initBottom(context);

        // Listeners are attached last, once every field they reference has been assigned.
        setButtonAction();
    }

    // 상단
    private void initTop(Context context) {
        m_topView = new LinearLayoutCompat(context);
        // Height is TOP_BAR_DP converted by QUtil; initMenu subtracts the same converted value
        // when sizing the menu panel.
        m_topView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                                                             QUtil.getInstance().PixelFromDP(QUtil.TOP_BAR_DP), Gravity.CENTER));
        this.addView(m_topView);
        // setLock(false) restores this same value after locking has made the bar transparent.
        m_topView.setBackgroundColor(0x96000000);
        // Returning true consumes every touch that lands on the bar's empty area, so such touches
        // stop at the bar instead of passing on.
        m_topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        m_btnMenu = new QImageButton(context);
        m_btnClose = new QImageButton(context);
        m_btnMini = new QImageButton(context);
        m_contentFileName = new TextView(context);
        // Added left to right: menu, title, mini-player, close.
        m_topView.addView(m_btnMenu);
        m_topView.addView(m_contentFileName);
        m_topView.addView(m_btnMini);
        m_topView.addView(m_btnClose);

        m_btnMenu.setImageResource(R.drawable.menu);
        m_btnMini.setImageResource(R.drawable.gomini);
        m_btnClose.setImageResource(R.drawable.close);

        m_btnMenu.setBackgroundColor(Color.TRANSPARENT);
        m_btnMini.setBackgroundColor(Color.TRANSPARENT);
        m_btnClose.setBackgroundColor(Color.TRANSPARENT);
        m_contentFileName.setBackgroundColor(Color.TRANSPARENT);
        m_contentFileName.setSingleLine();
        m_contentFileName.setText("");
        m_contentFileName.setTextColor(Color.WHITE);
        m_contentFileName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        m_contentFileName.setEllipsize(TextUtils.TruncateAt.END);

        // Layout params exist only after the addView above, which supplies LinearLayoutCompat
        // params; weight 1 lets the title take all width left by the three buttons, and the end
        // ellipsis set above shortens long names.
        LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams)m_contentFileName.getLayoutParams();
        param.weight = 1.0f;
        param.gravity = Gravity.CENTER;
    }
    // 중단
    private void initMiddle(Context context) {
        // 중단 - 프레임을 사용
        m_middleView = new FrameLayout(context);
        // addView converts these ActionBar params into LinearLayoutCompat params because
        // LinearLayoutCompat rejects other types, which is why the cast below works.
        m_middleView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.addView(m_middleView);
        // Weight 1 gives the middle frame all height not taken by the fixed-height top and bottom
        // bars.
        LinearLayoutCompat.LayoutParams middleparm = (LinearLayoutCompat.LayoutParams)m_middleView.getLayoutParams();
        middleparm.weight = 1;  // 남은 공간만큼 뷰 확장
        m_middleView.setBackgroundColor(Color.TRANSPARENT);

        // Created here but added to the frame only after the buttons; initBottom sets it GONE.
        m_playListView = new QNowPlayListLayout(context);
        m_playListView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

        // 버튼 생성
        m_btnPlay = new QImageButton(context);
        m_btnPrev = new QImageButton(context);
        m_btnNext = new QImageButton(context);
        m_btnOrien = new QImageButton(context);
        m_btnFastfoward = new QImageButton(context);
        m_btnRewind = new QImageButton(context);

        // 이미지 삽입
        m_btnPlay.setImageResource(R.drawable.pause);
        // The tag mirrors the pause icon, so until setPlay is called the first tap calls pause().
        m_btnPlay.setTag(R.drawable.pause);
        m_btnPrev.setImageResource(R.drawable.prev);
        m_btnNext.setImageResource(R.drawable.next);
        m_btnOrien.setImageResource(R.drawable.orien);
        m_btnFastfoward.setImageResource(R.drawable.fastfoward);
        m_btnRewind.setImageResource(R.drawable.rewind);
        // 배경색
        m_btnPlay.setBackgroundColor(Color.TRANSPARENT);
        m_btnPrev.setBackgroundColor(Color.TRANSPARENT);
        m_btnNext.setBackgroundColor(Color.TRANSPARENT);
        m_btnOrien.setBackgroundColor(Color.TRANSPARENT);
        m_btnFastfoward.setBackgroundColor(Color.TRANSPARENT);
        m_btnRewind.setBackgroundColor(Color.TRANSPARENT);
        // 버튼 삽입
        m_middleView.addView(m_btnPrev);
        m_middleView.addView(m_btnNext);
        m_middleView.addView(m_btnRewind);
        m_middleView.addView(m_btnFastfoward);
        m_middleView.addView(m_btnPlay);
        m_middleView.addView(m_btnOrien);
        // FrameLayout draws children in the order they are added, so the play list, added last
        // here, covers the buttons, and the menu panel added later in initMenu sits above both.
        m_middleView.addView(m_playListView);

        // 버튼 레이아웃
        FrameLayout.LayoutParams paramPlay = (FrameLayout.LayoutParams) m_btnPlay.getLayoutParams();
        // Every middle button gets this same height, the QUtil conversion of 100*3, with its width
        // taken from the image.
        paramPlay.height = QUtil.getInstance().PixelFromDP(100*3);
        paramPlay.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        paramPlay.gravity = Gravity.CENTER;

        FrameLayout.LayoutParams paramPrev = (FrameLayout.LayoutParams) m_btnPrev.getLayoutParams();
        paramPrev.height = QUtil.getInstance().PixelFromDP(100*3);
        paramPrev.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        // Prev is pinned to the left edge and vertically centred, inset by the same converted
        // amount; next mirrors it on the right.
        paramPrev.gravity = Gravity.LEFT|Gravity.CENTER;
        paramPrev.leftMargin = QUtil.getInstance().PixelFromDP(100*3);

        FrameLayout.LayoutParams paramNext = (FrameLayout.LayoutParams) m_btnNext.getLayoutParams();
        paramNext.height = QUtil.getInstance().PixelFromDP(100*3);
        paramNext.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        paramNext.gravity = Gravity.RIGHT|Gravity.CENTER;
        paramNext.rightMargin = QUtil.getInstance().PixelFromDP(100*3);

        // The orientation button is pinned to the bottom-right corner of the middle frame.
        FrameLayout.LayoutParams paramOrien = (FrameLayout.LayoutParams) m_btnOrien.getLayoutParams();
        paramOrien.height = QUtil.getInstance().PixelFromDP(100*3);
        paramOrien.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        paramOrien.gravity = Gravity.BOTTOM|Gravity.RIGHT;

        FrameLayout.LayoutParams paramRewind = (FrameLayout.LayoutParams) m_btnRewind.getLayoutParams();
        paramRewind.height = QUtil.getInstance().PixelFromDP(100*3);
        paramRewind.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        paramRewind.gravity = Gravity.CENTER;
        // With centred gravity FrameLayout adds leftMargin to the centred position, so subtracting
        // the converted 200*3 moves rewind that far left of the play button.
        paramRewind.leftMargin -= QUtil.getInstance().PixelFromDP(200*3);

        FrameLayout.LayoutParams paramFastfoward = (FrameLayout.LayoutParams) m_btnFastfoward.getLayoutParams();
        paramFastfoward.height = QUtil.getInstance().PixelFromDP(100*3);
        paramFastfoward.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        paramFastfoward.gravity = Gravity.CENTER;
        // Adding the same amount moves fast-forward right of centre, so the two buttons flank play
        // symmetrically.
        paramFastfoward.leftMargin += QUtil.getInstance().PixelFromDP(200*3);


        FrameLayout.LayoutParams paramPlaylist = (FrameLayout.LayoutParams) m_playListView.getLayoutParams();
        // The play list is half the device height wide, a pixel width fixed once at build time;
        // onSizeChanged later asks it to re-place itself.
        paramPlaylist.width = QUtil.getInstance().getDeviceHeight()/2;
        // Needs m_middleView to exist, and adds the menu panel after the play list so the panel
        // draws on top.
        initMenu(context);
    }

    private void initBottom(Context context) {
        // Applied after the top and middle parts were added; orientation takes effect at layout,
        // so the three parts still stack top to bottom.
        this.setOrientation(LinearLayoutCompat.VERTICAL);

        // 하단 뷰 생성
        m_bottomView = new LinearLayoutCompat(context);
        // Same height rule as the top bar, with BOTTOM_BAR_DP, which initMenu also subtracts.
        m_bottomView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, QUtil.getInstance().PixelFromDP(QUtil.BOTTOM_BAR_DP), Gravity.CENTER));
        this.addView(m_bottomView);
        m_bottomView.setBackgroundColor(0x96000000);
        // Consumes touches on the bar's empty area, as the top bar does.
        m_bottomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        m_btnPlaylist = new QImageButton(context);
        m_btnLock = new QImageButton(context);
        // Inflated from R.layout.qseekbar with the Activity's inflater and no parent; the cast
        // throws ClassCastException if this view was built with a context that is not an Activity.
        m_seekBar = (SeekBar) ((Activity)context).getLayoutInflater().inflate(R.layout.qseekbar, null);
        m_curTime = new TextView(context);
        m_duration = new TextView(context);
        // Added left to right: play-list button, current time, seek bar, duration, lock button.
        m_bottomView.addView(m_btnPlaylist);
        m_bottomView.addView(m_curTime);
        m_bottomView.addView(m_seekBar);
        m_bottomView.addView(m_duration);
        m_bottomView.addView(m_btnLock);

        m_btnPlaylist.setImageResource(R.drawable.playlist);
        m_btnLock.setImageResource(R.drawable.unlock);
        // The unlock tag marks the unlocked state; the lock handler passes it to setLock.
        m_btnLock.setTag(R.drawable.unlock);
        m_curTime.setBackgroundColor(Color.TRANSPARENT);
        m_duration.setBackgroundColor(Color.TRANSPARENT);
        // Placeholder text until the owner writes the public time labels.
        m_curTime.setText("00:00:00");
        m_duration.setText("00:00:00");
        m_curTime.setTextColor(Color.WHITE);
        m_duration.setTextColor(Color.WHITE);

        // Read after addView, which gave the inflated bar LinearLayoutCompat params; weight 1 lets
        // it fill the space between the two labels.
        LinearLayoutCompat.LayoutParams seekparam = (LinearLayoutCompat.LayoutParams)m_seekBar.getLayoutParams();
        seekparam.weight = 1.0f;
        seekparam.gravity = Gravity.CENTER;

        LinearLayoutCompat.LayoutParams curtimeparam = (LinearLayoutCompat.LayoutParams)m_curTime.getLayoutParams();
        curtimeparam.gravity = Gravity.CENTER;

        LinearLayoutCompat.LayoutParams durationparam = (LinearLayoutCompat.LayoutParams)m_duration.getLayoutParams();
        durationparam.gravity = Gravity.CENTER;

        // The play list stays hidden until the play-list button opens it.
        m_playListView.setVisibility(GONE);
    }

    /** 버튼 동작 구현 */
    private void setButtonAction() {
        // Toggles the menu. If the menu list alone is on screen, it closes the menu, restores the
        // five transport buttons and reports playlist(false). Otherwise, when the menu is hidden
        // or a sub-view is open, it closes both sub-views, shows the list, hides the buttons and
        // reports playlist(true). For example, with the purchase web view open, one tap returns to
        // the entry list rather than closing the menu.
        m_btnMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // menu() is reported before the toggle, whichever way the toggle then goes.
                if (m_controlEventlistener != null)
                    m_controlEventlistener.menu();

                // isShown also requires every ancestor to be visible, so both sub-view checks are
                // false whenever m_menuView itself is gone.
                if (m_menuView.isShown() && !m_webView.isShown() && !m_downlistView.isShown()) {
                    m_menuView.setVisibility(GONE);
                    m_playListView.setVisibility(GONE);
                    m_btnPlay.setVisibility(VISIBLE);
                    m_btnPrev.setVisibility(VISIBLE);
                    m_btnNext.setVisibility(VISIBLE);
                    m_btnFastfoward.setVisibility(VISIBLE);
                    m_btnRewind.setVisibility(VISIBLE);
                    if (m_controlEventlistener != null) {
                        m_controlEventlistener.playlist(false);
                    }
                } else {
                    m_webView.setVisibility(GONE);
                    m_downlistView.setVisibility(GONE);
                    m_menuView.setVisibility(VISIBLE);
                    m_playListView.setVisibility(GONE);
                    m_btnPlay.setVisibility(GONE);
                    m_btnPrev.setVisibility(GONE);
                    m_btnNext.setVisibility(GONE);
                    m_btnFastfoward.setVisibility(GONE);
                    m_btnRewind.setVisibility(GONE);
                    if (m_controlEventlistener != null) {
                        m_controlEventlistener.playlist(true);
                    }

                    // The Handler is bound to the calling thread's looper, so showPlayingItem runs
                    // about 10 ms later, after this click handler has returned, rather than inside
                    // it.
                    Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            m_playListView.showPlayingItem();
                        }
                    };
                    Message msg = handler.obtainMessage(0);
                    handler.sendMessageDelayed(msg, 10);
                }
            }
        });
        m_btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_controlEventlistener != null)
                    m_controlEventlistener.close();
            }
        });
        m_btnMini.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               if (m_controlEventlistener != null)
                   m_controlEventlistener.miniPlayer();
            }
        });
        m_btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the state stored by initMiddle or setPlay; a missing tag becomes 0, which
                // matches neither drawable and so falls through to pause().
                Integer type = (Integer)m_btnPlay.getTag();
                if (type == null) type = 0;

                // The play icon means playback is stopped, so the tap asks to play; any other tag
                // asks to pause. The icon changes only when setPlay is called.
                if (type == R.drawable.play) {
                    if (m_controlEventlistener != null)
                        m_controlEventlistener.play();
                }
                else {
                    if (m_controlEventlistener != null)
                        m_controlEventlistener.pause();
                }
            }
        });
        m_btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_controlEventlistener != null)
                    m_controlEventlistener.prev();
            }
        });
        m_btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_controlEventlistener != null)
                    m_controlEventlistener.next();
            }
        });
        // Toggles the play list the way the menu button toggles the menu, keyed only on the play
        // list being shown; opening it also closes the menu and reports playlist(true).
        m_btnPlaylist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_playListView.isShown()) {
                    m_menuView.setVisibility(GONE);
                    m_playListView.setVisibility(GONE);
                    m_btnPlay.setVisibility(VISIBLE);
                    m_btnPrev.setVisibility(VISIBLE);
                    m_btnNext.setVisibility(VISIBLE);
                    m_btnFastfoward.setVisibility(VISIBLE);
                    m_btnRewind.setVisibility(VISIBLE);
                    if (m_controlEventlistener != null) {
                        m_controlEventlistener.playlist(false);
                    }
                } else {
                    m_menuView.setVisibility(GONE);
                    m_playListView.setVisibility(VISIBLE);
                    m_btnPlay.setVisibility(GONE);
                    m_btnPrev.setVisibility(GONE);
                    m_btnNext.setVisibility(GONE);
                    m_btnFastfoward.setVisibility(GONE);
                    m_btnRewind.setVisibility(GONE);
                    if (m_controlEventlistener != null) {
                        m_controlEventlistener.playlist(true);
                    }

                    // Same deferred showPlayingItem call as in the menu handler.
                    Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            m_playListView.showPlayingItem();
                        }
                    };
                    Message msg = handler.obtainMessage(0);
                    handler.sendMessageDelayed(msg, 10);
                }
            }
        });
        m_btnOrien.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always passes false.
                if (m_controlEventlistener != null)
                     m_controlEventlistener.orien(false);
            }
        });
        m_btnLock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The unlock tag means the overlay is unlocked, so the tap locks; the lock tag or
                // a missing tag (0) unlocks.
                Integer type = (Integer)m_btnLock.getTag();
                if (type == null) type = 0;
                setLock(type == R.drawable.unlock);
            }
        });
        m_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so progress the owner sets on the public
                // m_seekBar does not echo back as a seek.
                if (fromUser) {
                    if (m_controlEventlistener != null)
                        m_controlEventlistener.seekbarTracking(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Reports that a drag started; when the finger lifts, onStopTrackingTouch sends
                // the final progress to seekPlayer.
                if (m_controlEventlistener != null)
                    m_controlEventlistener.seekbarTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (m_controlEventlistener != null)
                    m_controlEventlistener.seekPlayer(seekBar.getProgress());
            }
        });
        m_btnFastfoward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_controlEventlistener != null)
                    m_controlEventlistener.fastfoward();
            }
        });
        m_btnRewind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_controlEventlistener != null)
                    m_controlEventlistener.rewind();
            }
        });
    }

    /** 메뉴 초기화 */
    private void initMenu(Context context) {
        // This is the device width less the top and bottom bar heights (TOP_BAR_DP and
        // BOTTOM_BAR_DP). For example, 1920 - 300 - 300 = 1320. Below it is used
        // as a height for the menu, web view and download list.
        int deviceWidth = QUtil.getInstance().getDeviceWidth() - QUtil.getInstance().PixelFromDP(QUtil.TOP_BAR_DP) - QUtil.getInstance().PixelFromDP(QUtil.BOTTOM_BAR_DP);
        // One third of the device height, used below as the width of each of the four menu
        // entries; for example, a height of 1080 gives 360 px.
        int deviceHeight = QUtil.getInstance().getDeviceHeight() / 3;

        // 메뉴 생성
        m_menuView = new LinearLayoutCompat(context);
        m_menuView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.TOP));
        m_middleView.addView(m_menuView);
        // The FrameLayout params are overwritten with the full device width and the bar-less
        // height computed above, replacing the MATCH_PARENT values passed in.
        FrameLayout.LayoutParams paramMenuView = (FrameLayout.LayoutParams) m_menuView.getLayoutParams();
        paramMenuView.width = QUtil.getInstance().getDeviceWidth();
        paramMenuView.height = deviceWidth;
        m_menuView.setOrientation(LinearLayoutCompat.VERTICAL);
        m_menuView.setBackgroundColor(Color.TRANSPARENT);

        // 메뉴 - 웹뷰생성
        m_webView = new WebView(context);
        // Web view, download list and four text entries stack vertically in this order; the first
        // two start GONE, so only the entries show until one is tapped.
        m_menuView.addView(m_webView);
        m_webView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
        m_webView.getLayoutParams().height = deviceWidth;

        m_webView.getSettings().setUseWideViewPort(true);                           // wide viewport를 사용하도록 설정
        m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);     // window.open() 지원
        m_webView.getSettings().setLoadWithOverviewMode(true);                      // 컨텐츠 사이즈 맞추기
        m_webView.getSettings().setSupportMultipleWindows(true);                     // 멀티 윈도우 사용
        m_webView.getSettings().setBuiltInZoomControls(false);                       // 줌 컨트롤 사용 안함
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setSupportMultipleWindows(false);
        // Appends a fixed token to the default user-agent string, so every request from this web
        // view carries it.
        String agent = m_webView.getSettings().getUserAgentString();
        m_webView.getSettings().setUserAgentString(agent + " __FILETOURAPP__");

        // Loaded once during build while the view is still hidden; the purchase entry loads the
        // same page again on each tap.
        m_webView.loadUrl("https://store.example/mobile/buylist");
        m_webView.setBackgroundColor(Color.TRANSPARENT);
        m_webView.setVisibility(View.GONE);
        m_webView.setWebChromeClient(new WebChromeClient() { });
        // Consuming long clicks stops the web view's own long-press handling.
        m_webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // 메뉴 - 다운로드
        m_downlistView = new QDownlistView(context);
        m_menuView.addView(m_downlistView);
        m_downlistView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
        m_downlistView.getLayoutParams().height = deviceWidth;
        m_downlistView.setVisibility(View.GONE);
        int dpPadding = QUtil.getInstance().PixelFromDP(75);    // 레이아웃 양쪽 간격
        m_downlistView.setPadding(dpPadding, 0, dpPadding, 0);
        // Taps on an item's file name, info or image all lead to onClickPlay with that item, and
        // check changes are ignored.
        m_downlistView.m_listView.getItemList().setOnQItemClickListener(new QListItemView.OnQItemClickListener() {
            @Override
            public void OnChecked(QListItemView itemview, boolean isCheck) { }
            @Override
            public void OnFilename(QListItemView itemview) {
                if (m_onClickDownloadListener != null)
                    m_onClickDownloadListener.onClickPlay(itemview);
            }
            @Override
            public void OnInfo(QListItemView itemview) {
                if (m_onClickDownloadListener != null)
                    m_onClickDownloadListener.onClickPlay(itemview);
            }
            @Override
            public void OnImage(QListItemView itemview) {
                if (m_onClickDownloadListener != null)
                    m_onClickDownloadListener.onClickPlay(itemview);
            }
        });

        TextView btnPay = new TextView(context);
        m_menuView.addView(btnPay);
        btnPay.getLayoutParams().width = deviceHeight;
        // Each entry is one sixth of the panel height tall; with the 1320 from the example above
        // that is 220 px, so the four entries plus their 1 px top and bottom margins take 888 px.
        btnPay.getLayoutParams().height = deviceWidth / 6;
        ((LinearLayoutCompat.LayoutParams)btnPay.getLayoutParams()).setMargins(1,1,1,1);
        btnPay.setBackgroundColor(0x96000000);
        btnPay.setTextColor(Color.WHITE);
        btnPay.setText("구매자료");
        btnPay.setGravity(Gravity.CENTER);
        btnPay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        btnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the web view above the entries and reloads its page on every tap; the menu
                // button's toggle then returns to the entry list.
                m_webView.setVisibility(View.VISIBLE);
                m_webView.loadUrl("https://store.example/mobile/buylist");
            }
        });

        TextView btnDown = new TextView(context);
        m_menuView.addView(btnDown);
        btnDown.getLayoutParams().width = deviceHeight;
        btnDown.getLayoutParams().height = deviceWidth / 6;
        ((LinearLayoutCompat.LayoutParams)btnDown.getLayoutParams()).setMargins(1,1,1,1);
        btnDown.setBackgroundColor(0x96000000);
        btnDown.setTextColor(Color.WHITE);
        btnDown.setText("다운로드");
        btnDown.setGravity(Gravity.CENTER);
        btnDown.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        btnDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // initList is called on every tap, before the list is made visible.
                m_downlistView.initList();
                m_downlistView.setVisibility(View.VISIBLE);
            }
        });

        TextView btnWish = new TextView(context);
        m_menuView.addView(btnWish);
        btnWish.getLayoutParams().width = deviceHeight;
        btnWish.getLayoutParams().height = deviceWidth / 6;
        ((LinearLayoutCompat.LayoutParams)btnWish.getLayoutParams()).setMargins(1,1,1,1);
        btnWish.setBackgroundColor(0x96000000);
        btnWish.setTextColor(Color.WHITE);
        btnWish.setText("찜한자료");
        btnWish.setGravity(Gravity.CENTER);
        btnWish.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        btnWish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fixed value 2 to callMypage.
                if (m_controlEventlistener != null)
                    m_controlEventlistener.callMypage(2);
            }
        });

        TextView btnHelp = new TextView(context);
        m_menuView.addView(btnHelp);
        btnHelp.getLayoutParams().width = deviceHeight;
        btnHelp.getLayoutParams().height = deviceWidth / 6;
        ((LinearLayoutCompat.LayoutParams)btnHelp.getLayoutParams()).setMargins(1,1,1,1);
        btnHelp.setBackgroundColor(0x96000000);
        btnHelp.setTextColor(Color.WHITE);
        btnHelp.setText("도움말");
        btnHelp.setGravity(Gravity.CENTER);
        btnHelp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        btnHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help is handled entirely by the listener; the overlay's own visibility stays as
                // it is.
                if (m_controlEventlistener != null)
                    m_controlEventlistener.showHelp();
            }
        });
    }

    // 컨트롤 이벤트 리스너 설정
    public void setControlEventlistener(QControlEventListener listener) { m_controlEventlistener = listener; }

    /**
     * Fades the five transport buttons in or out by alpha alone, so they keep their space and
     * visibility; true also re-enables all five. The orientation button is left as it is.
     */
    public void showMiddle(boolean b) {
        m_btnPlay.setAlpha((b == true) ? 1.0f : 0.f);
        m_btnPrev.setAlpha((b == true) ? 1.0f : 0.f);
        m_btnNext.setAlpha((b == true) ? 1.0f : 0.f);
        m_btnFastfoward.setAlpha((b == true) ? 1.0f : 0.f);
        m_btnRewind.setAlpha((b == true) ? 1.0f : 0.f);

        if (b) {
            m_btnPlay.setEnabled(true);
            m_btnPrev.setEnabled(true);
            m_btnNext.setEnabled(true);
            m_btnFastfoward.setEnabled(true);
            m_btnRewind.setEnabled(true);
        }
        else{
            m_btnPlay.setEnabled(false);
            m_btnPrev.setEnabled(false);
            m_btnNext.setEnabled(false);
            m_btnFastfoward.setEnabled(true);
            m_btnRewind.setEnabled(true);
        }
    }

    /** 잠금 상태 설정 */
    public void setLock(boolean isLock) {
        // Locking reports lock(true) first, then makes both bar backgrounds transparent, closes
        // the play list and menu, and sets every control except the lock button to alpha 0 and
        // disabled; the lock button takes the lock icon and tag so its next tap unlocks.
        if (isLock) {
            if (m_controlEventlistener != null)
                m_controlEventlistener.lock(true);

            m_btnLock.setImageResource(R.drawable.lock);
            m_btnLock.setTag(R.drawable.lock);

            m_topView.setBackgroundColor(Color.TRANSPARENT);
            m_bottomView.setBackgroundColor(Color.TRANSPARENT);
            m_playListView.setVisibility(GONE);
            m_menuView.setVisibility(GONE);

            m_btnMenu.setAlpha(0.0f);
            m_btnClose.setAlpha(0.0f);
            m_btnMini.setAlpha(0.0f);
            m_contentFileName.setAlpha(0.0f);

            m_btnPlay.setAlpha(0.0f);
            m_btnPrev.setAlpha(0.0f);
            m_btnNext.setAlpha(0.0f);
            m_btnOrien.setAlpha(0.0f);

            m_btnPlaylist.setAlpha(0.0f);
            m_seekBar.setAlpha(0.0f);
            m_curTime.setAlpha(0.0f);
            m_duration.setAlpha(0.0f);
            m_btnFastfoward.setAlpha(0.0f);
            m_btnRewind.setAlpha(0.0f);

            m_btnMenu.setEnabled(false);
            m_btnClose.setEnabled(false);
            m_btnMini.setEnabled(false);
            m_contentFileName.setEnabled(false);

            m_btnPlay.setEnabled(false);
            m_btnPrev.setEnabled(false);
            m_btnNext.setEnabled(false);
            m_btnOrien.setEnabled(false);

            m_btnPlaylist.setEnabled(false);
            m_seekBar.setEnabled(false);
            m_curTime.setEnabled(false);
            m_duration.setEnabled(false);
            m_btnFastfoward.setEnabled(false);
            m_btnRewind.setEnabled(false);
        }
        else {
            // Unlocking reports lock(false), restores the bar colour and leaves the rest to
            // setPositionInit, which writes the unlock icon and tag again.
            if (m_controlEventlistener != null)
                m_controlEventlistener.lock(false);

            m_btnLock.setImageResource(R.drawable.unlock);
            m_btnLock.setTag(R.drawable.unlock);

            m_topView.setBackgroundColor(0x96000000);
            m_bottomView.setBackgroundColor(0x96000000);

            setPositionInit();
        }
    }

    /** 플레이 버튼 상태 설정 */
    public void setPlay(boolean isPlay) {
        // The icon shows what the next tap does: pause while playing, play otherwise. The play
        // handler reads the tag, not the image.
        if (isPlay) {
            m_btnPlay.setImageResource(R.drawable.pause);
            m_btnPlay.setTag(R.drawable.pause);
        }
        else {
            m_btnPlay.setImageResource(R.drawable.play);
            m_btnPlay.setTag(R.drawable.play);
        }
    }

    /** 포지션 체크정보 초기화 */
    public void setPositionInit() {
        // Returns the overlay to its default state: unlock icon and tag, play list and menu
        // closed, transport buttons visible, every control fully opaque and enabled. Bar
        // backgrounds and the web view and download list are left as they are.
        m_btnLock.setImageResource(R.drawable.unlock);
        m_btnLock.setTag(R.drawable.unlock);
        m_playListView.setVisibility(GONE);
        m_menuView.setVisibility(GONE);
        m_btnPlay.setVisibility(VISIBLE);
        m_btnPrev.setVisibility(VISIBLE);
        m_btnNext.setVisibility(VISIBLE);
        m_btnFastfoward.setVisibility(VISIBLE);
        m_btnRewind.setVisibility(VISIBLE);
        m_btnMenu.setAlpha(1.0f);
        m_btnClose.setAlpha(1.0f);
        m_btnMini.setAlpha(1.0f);
        m_contentFileName.setAlpha(1.0f);

        m_btnPlay.setAlpha(1.0f);
        m_btnPrev.setAlpha(1.0f);
        m_btnNext.setAlpha(1.0f);
        m_btnOrien.setAlpha(1.0f);

        m_btnPlaylist.setAlpha(1.0f);
        m_seekBar.setAlpha(1.0f);
        m_curTime.setAlpha(1.0f);
        m_duration.setAlpha(1.0f);
        m_btnFastfoward.setAlpha(1.0f);
        m_btnRewind.setAlpha(1.0f);

        m_btnMenu.setEnabled(true);
        m_btnClose.setEnabled(true);
        m_btnMini.setEnabled(true);
        m_contentFileName.setEnabled(true);

        m_btnPlay.setEnabled(true);
        m_btnPrev.setEnabled(true);
        m_btnNext.setEnabled(true);
        m_btnOrien.setEnabled(true);

        m_btnPlaylist.setEnabled(true);
        m_seekBar.setEnabled(true);
        m_curTime.setEnabled(true);
        m_duration.setEnabled(true);
        m_btnFastfoward.setEnabled(true);
        m_btnRewind.setEnabled(true);

    }

    /**
     * Closes the play list, menu, web view and download list and brings back the transport
     * buttons; alpha, enabled state and lock are untouched, and no playlist(false) is reported,
     * unlike in the button toggles.
     */
    public void hideMenu() {
        m_playListView.setVisibility(GONE);
        m_menuView.setVisibility(GONE);
        m_btnPlay.setVisibility(VISIBLE);
        m_btnPrev.setVisibility(VISIBLE);
        m_btnNext.setVisibility(VISIBLE);
        m_btnFastfoward.setVisibility(VISIBLE);
        m_btnRewind.setVisibility(VISIBLE);
        m_webView.setVisibility(GONE);
        m_downlistView.setVisibility(GONE);
    }

    /** 크기 변경 시 재생목록 위치 갱신 */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // After the base call, asks the play list to re-place itself on the right for the new
        // size, for example after a rotation.
        super.onSizeChanged(w, h, oldw, oldh);

        m_playListView.setPlaylistRightPos();
    }

    /** 우측 재생목록 가져오기 */
    public QNowPlayListLayout getPlayListLayout() {
        return m_playListView;
    }

    /** 다운로드 재생 이벤트 리스너 설정 */
    public void setOnClickDownloadListener(QDownloadLayout.OnClickDownloadListener listener) {
        m_onClickDownloadListener = listener;
    }

    /**
     * Replaces the web view's client with a QPlayerWebViewClient built from the stored context,
     * which must be an Activity for the cast to succeed.
     */
    public void setOnUrlLoadingListener(QPlayerWebViewClient.OnUrlLoadingListener listener) {
        m_webView.setWebViewClient(new QPlayerWebViewClient((Activity)m_context, listener));
    }

    /** 콘텐츠 이름 설정 */
    public void setContentFileName(String fileName) {
        // Long names are shortened with an end ellipsis, as set in initTop.
        m_contentFileName.setText(fileName);
    }

    /** 앞으로, 뒤로가기버튼 더블탭시 설정 */
    public void setDoubletabAnimation(boolean isFastFoward) {
        // Runs only while this view is shown, so a double tap on a hidden overlay gives no visual
        // feedback; the chosen button fades from 0.1 to full opacity over 1000 ms.
        if (isShown()) {
            AlphaAnimation fadeIn = new AlphaAnimation(0.1f , 1f );
            fadeIn.setDuration(1000);

            if (isFastFoward) {
                m_btnFastfoward.startAnimation(fadeIn);
            }
            else {
                m_btnRewind.startAnimation(fadeIn);
            }
        }
    }
}
