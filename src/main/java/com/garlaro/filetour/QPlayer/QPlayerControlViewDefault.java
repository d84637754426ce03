/*
 * Builds the non-fullscreen overlay in code as three stacked rows: a top bar with file name, mini
 * and close buttons; a middle frame with prev, play and next; and a bottom bar holding the seek
 * frame and the orientation button. Each button click and seek-bar event is forwarded to one
 * QControlEventListener, and events arriving before a listener is set are dropped. The play
 * button's tag records which icon is shown, and the click handler uses it to choose play or pause.
 * The context must be an Activity, because the seek bar is inflated through the Activity's
 * inflater.
 */
package com.garlaro.filetour.QPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlaro.filetour.R;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;

public class QPlayerControlViewDefault extends LinearLayoutCompat {

    // 리스너
    private QControlEventListener m_controlEventlistener = null;
    /**
     * The top and bottom rows have fixed heights; the middle frame takes the remaining height
     * through its weight.
     */
    private LinearLayoutCompat m_topView, m_bottomView;
    private FrameLayout m_middleView;

    private TextView m_contentFileName;
    /**
     * Public so the parent control view can set seek bar max and progress and both time texts
     * directly.
     */
    public TextView m_curTime, m_duration;
    public SeekBar m_seekBar;
    private QImageButton m_btnClose, m_btnMini, m_btnPlay, m_btnPrev, m_btnNext, m_btnOrien;

    private FrameLayout m_seekview;

    // 생성자
    public QPlayerControlViewDefault(@NonNull Context context) {
        this(context, null, 0);
    }

    public QPlayerControlViewDefault(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QPlayerControlViewDefault(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 투명
        setBackgroundColor(Color.TRANSPARENT);
        // Vertical orientation stacks the rows in the order the init methods add them.
        setOrientation(VERTICAL);

        // 화면 가운데 부분은 프레임 레이아웃으로
        // top(close, mini, fileName), bottom(seekbar, curtime, duration, orien)
        initTop(context);
        initMiddle(context);
        // Button actions are attached only after all three init methods run, because they use the
        // buttons created there.
        initBottom(context);

        // 버튼, seekbar 이벤트 처리
        setButtonAction();
    }

    private void initTop(Context context) {
        m_topView = new LinearLayoutCompat(context);
        // addView converts these ActionBar params into LinearLayoutCompat params, which lets later
        // casts to LayoutParams work.
        m_topView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QUtil.getInstance().PixelFromDP(QUtil.TOP_BAR_DP), Gravity.CENTER));
        addView(m_topView);

        // top 에 들어갈 뷰들 생성
        m_btnClose = new QImageButton(context);
        m_contentFileName = new TextView(context);
        m_btnMini = new QImageButton(context);

        // 한 라인으로 제어하도록 처리
        m_contentFileName.setSingleLine();

        // 붙이기
        m_topView.addView(m_contentFileName);
        // Added left to right as name, mini, close.
        m_topView.addView(m_btnMini);
        m_topView.addView(m_btnClose);

        // 이미지 설정
        m_btnMini.setImageResource(R.drawable.gomini);
        m_btnClose.setImageResource(R.drawable.close_inline);

        // 제목 설정
        m_contentFileName.setText("");
        m_contentFileName.setTextColor(Color.WHITE);

        // contentFileName 에 대한 weight 설정
        LayoutParams contentFileNameParams = (LayoutParams) m_contentFileName.getLayoutParams();
        // Weight 1 lets the file name take all spare width, which pushes the mini and close
        // buttons to the right edge.
        contentFileNameParams.weight = 1;
        contentFileNameParams.gravity = Gravity.CENTER;

        // 투명 배경색
        m_topView.setBackgroundColor(Color.TRANSPARENT);

        // padding 설정
        int padding = QUtil.getInstance().PixelFromDP(80);
        m_contentFileName.setPadding(padding, 0, 0, 0);
    }

    private void initMiddle(Context context) {
        m_middleView = new FrameLayout(context);
        m_middleView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(m_middleView);

        // 가운데는 가변 처리
        LayoutParams middleParams = (LayoutParams) m_middleView.getLayoutParams();
        // Weight 1 gives this row the height left over by the fixed top and bottom bars.
        middleParams.weight = 1;

        m_middleView.setBackgroundColor(Color.TRANSPARENT);

        // 버튼들 생성
        m_btnPlay = new QImageButton(context);
        m_btnPrev = new QImageButton(context);
        m_btnNext = new QImageButton(context);

        // 이미지 리소스
        m_btnPlay.setImageResource(R.drawable.pause);
        // The tag mirrors the shown icon, so the first click after creation calls pause().
        m_btnPlay.setTag(R.drawable.pause);
        m_btnPrev.setImageResource(R.drawable.prev);
        m_btnNext.setImageResource(R.drawable.next);

        // 버튼 배경 투명 처리
        m_btnPlay.setBackgroundColor(Color.TRANSPARENT);
        m_btnPrev.setBackgroundColor(Color.TRANSPARENT);
        m_btnNext.setBackgroundColor(Color.TRANSPARENT);

        // 가운데 뷰에 추가
        m_middleView.addView(m_btnPrev);
        m_middleView.addView(m_btnNext);
        m_middleView.addView(m_btnPlay);     // prev, next 버튼보다 나중에 추가 (맨 위에 그려짐)

        // btnPlay 가운데
        FrameLayout.LayoutParams btnPlayParam = (FrameLayout.LayoutParams) m_btnPlay.getLayoutParams();
        // Play is centered; prev and next sit 200dp in from the left and right edges at the same
        // height.
        btnPlayParam.height = QUtil.getInstance().PixelFromDP(200);
        btnPlayParam.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        btnPlayParam.gravity = Gravity.CENTER;

        // btnPrev 좌측
        FrameLayout.LayoutParams btnPrevParam = (FrameLayout.LayoutParams) m_btnPrev.getLayoutParams();
        btnPrevParam.height = QUtil.getInstance().PixelFromDP(200);
        btnPrevParam.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        btnPrevParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        btnPrevParam.leftMargin = QUtil.getInstance().PixelFromDP(200);

        // btnNext 우측
        FrameLayout.LayoutParams btnNextParam = (FrameLayout.LayoutParams) m_btnNext.getLayoutParams();
        btnNextParam.height = QUtil.getInstance().PixelFromDP(200);
        btnNextParam.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        btnNextParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        btnNextParam.rightMargin = QUtil.getInstance().PixelFromDP(200);

    }

    private void initBottom(Context context) {
        m_bottomView = new LinearLayoutCompat(context);
        m_bottomView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QUtil.getInstance().PixelFromDP(QUtil.BOTTOM_BAR_DP), Gravity.CENTER));
        addView(m_bottomView);

        // 프레임 레이아웃에 seekview 추가
        m_seekview = new FrameLayout(context);
        m_seekview.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QUtil.getInstance().PixelFromDP(300), Gravity.CENTER));

        // 시크바 생성
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        m_seekBar = (SeekBar)inflater.inflate(R.layout.qseekbar, null);

        // 시간 표시, 화면 방향 버튼 생성
        m_curTime = new TextView(context);
        m_duration = new TextView(context);
        m_btnOrien = new QImageButton(context);

        m_btnOrien.setImageResource(R.drawable.orien_inline);

        // 붙이기
        m_bottomView.addView(m_seekview);
        m_bottomView.addView(m_btnOrien);

        // All three share one frame: the seek bar is centered, and the two time texts sit at the
        // left and right edges with 70dp inner padding.
        m_seekview.addView(m_curTime);
        m_seekview.addView(m_seekBar);
        m_seekview.addView(m_duration);

        // 투명하게
        m_seekview.setBackgroundColor(Color.TRANSPARENT);

        // seek view 만 가변 크기로
        LayoutParams bottomParams = (LayoutParams) m_seekview.getLayoutParams();
        // Weight 1 makes the seek frame fill the width left beside the orientation button.
        bottomParams.weight = 1;

        // 전체 배경은 투명하게
        m_bottomView.setBackgroundColor(Color.TRANSPARENT);

        // 시간들 겹치지 않게 텍스트 뷰로
        m_curTime.setText("00:00:00");
        m_duration.setText("00:00:00");

        // 색 처리
        m_curTime.setTextColor(Color.WHITE);
        m_duration.setTextColor(Color.WHITE);

        // seekbar 를 중앙에 놓기
        FrameLayout.LayoutParams seekParams = (FrameLayout.LayoutParams) m_seekBar.getLayoutParams();
        seekParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        seekParams.gravity = Gravity.CENTER;

        // 좌측
        FrameLayout.LayoutParams curTimeParams = (FrameLayout.LayoutParams) m_curTime.getLayoutParams();
        curTimeParams.gravity = Gravity.LEFT;
        curTimeParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        curTimeParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

        // 우측
        FrameLayout.LayoutParams durationParams = (FrameLayout.LayoutParams) m_duration.getLayoutParams();
        durationParams.gravity = Gravity.TOP | Gravity.RIGHT;
        durationParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        durationParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

        int space = QUtil.getInstance().PixelFromDP(70);
        m_curTime.setPadding(space, 0, 0, 0);
        m_duration.setPadding(0, 0, space, 0);
    }

    private void setButtonAction() {
        m_btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != m_controlEventlistener)
                    m_controlEventlistener.close();
            }
        });

        m_btnMini.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != m_controlEventlistener)
                    m_controlEventlistener.miniPlayer();
            }
        });

        m_btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing tag becomes 0, which never equals the play icon id, so the click is
                // treated as pause.
                Integer tag = (Integer) m_btnPlay.getTag();
                if (tag == null)
                    tag = 0;

                // The play icon means playback is paused, so the click asks to play. The icon is
                // not changed here; it changes only when setPlay is called.
                if (tag == R.drawable.play) {
                    if (null != m_controlEventlistener)
                        m_controlEventlistener.play();
                }
                else {
                    if (null != m_controlEventlistener)
                        m_controlEventlistener.pause();
                }
            }
        });

        m_btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != m_controlEventlistener)
                    m_controlEventlistener.prev();
            }
        });

        m_btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != m_controlEventlistener)
                    m_controlEventlistener.next();
            }
        });

        m_btnOrien.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This overlay always passes true.
                if (null != m_controlEventlistener)
                    m_controlEventlistener.orien(true);
            }
        });

        m_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are reported, so progress set in code is not echoed to
                // the listener.
                if (fromUser) {
                    if (null != m_controlEventlistener)
                        m_controlEventlistener.seekbarTracking(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (null != m_controlEventlistener)
                    m_controlEventlistener.seekbarTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once, to the position where the touch is released.
                if (null != m_controlEventlistener)
                    m_controlEventlistener.seekPlayer(seekBar.getProgress());
            }
        });
    }

    /**
     * Holds a single listener; a later call replaces it, and null stops forwarding.
     */
    public void setControlEventlistener(QControlEventListener eventlistener) {
        m_controlEventlistener = eventlistener;
    }

    public void showMiddle(boolean isshow) {
        // Alpha only hides the buttons visually; visibility is unchanged, so they keep their
        // layout space and still receive clicks.
        m_btnPlay.setAlpha(isshow ? 1.f : 0.f);
        m_btnPrev.setAlpha(isshow ? 1.f : 0.f);
        m_btnNext.setAlpha(isshow ? 1.f : 0.f);
    }

    /**
     * Sets icon and tag together so the click handler reads the state that is shown.
     */
    public void setPlay(boolean isPlay) {
        if (isPlay) {
            m_btnPlay.setImageResource(R.drawable.pause);
            m_btnPlay.setTag(R.drawable.pause);
        }
        else {
            m_btnPlay.setImageResource(R.drawable.play);
            m_btnPlay.setTag(R.drawable.play);
        }
    }

    public void setContentFileName(String filename) {
        m_contentFileName.setText(filename);
    }

}
