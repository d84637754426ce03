/*
 * An overlay of three image buttons that passes clicks to the one listener set by its owner: a
 * centered play/pause toggle, a close button at top right and a full-screen button at top left.
 * The play button keeps its current drawable id in its tag, and each click flips that tag and
 * reports the new state.
 */
package com.garlaro.filetour.QMiniPlayer;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.garlaro.filetour.R;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;

public class QMiniPlayerContol extends FrameLayout {
    private QImageButton m_btnPlay;
    private QImageButton m_btnClose;
    private QImageButton m_btnMini;

    public QMiniPlayerContol(@NonNull Context context) {
        this(context, null, 0);
    }

    public QMiniPlayerContol(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMiniPlayerContol(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The tag mirrors the drawable because a set image cannot be read back as a resource id;
        // it starts on pause because playback starts at once.
        m_btnPlay = new QImageButton(context);
        m_btnPlay.setImageResource(R.drawable.pause);
        m_btnPlay.setTag(R.drawable.pause);
        m_btnPlay.m_ratio = 1.5f;
        addView(m_btnPlay);
        // addView gave the child default FrameLayout parameters, which are cast and edited here.
        LayoutParams params = (LayoutParams)m_btnPlay.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.height = QUtil.getInstance().PixelFromDP(200);

        m_btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer id = (Integer)m_btnPlay.getTag();
                // A missing tag counts as 0 and falls to the else branch, so the click shows play
                // and pauses.
                if( id == null)
                    id = 0;

                // Showing play means playback is paused, so this click resumes it.
                if(id == R.drawable.play) {
                    m_btnPlay.setImageResource(R.drawable.pause);
                    m_btnPlay.setTag(R.drawable.pause);

                    if(m_onClickControlListener != null)
                        m_onClickControlListener.play(true);
                }
                else {
                    m_btnPlay.setImageResource(R.drawable.play);
                    m_btnPlay.setTag(R.drawable.play);

                    if(m_onClickControlListener != null)
                        m_onClickControlListener.play(false);
                }
            }
        });

        m_btnClose = new QImageButton(context);
        addView(m_btnClose);
        params = (LayoutParams)m_btnClose.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.height = QUtil.getInstance().PixelFromDP(300);
        m_btnClose.setImageResource(R.drawable.close_inline);
        m_btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before setOnClickControlListener is called do nothing.
                if(m_onClickControlListener != null) {
                    m_onClickControlListener.close();
                }
            }
        });

        m_btnMini = new QImageButton(context);
        addView(m_btnMini);
        params = (LayoutParams)m_btnMini.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.height = QUtil.getInstance().PixelFromDP(300);
        m_btnMini.setImageResource(R.drawable.minitofull);
        m_btnMini.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_onClickControlListener != null) {
                    m_onClickControlListener.stopmini();
                }
            }
        });
    }


    /**
     * isShown is also false when an ancestor is hidden, in which case this makes the controls
     * visible.
     */
    public void setControlShow() {
        if(isShown())
            setVisibility(GONE);
        else
            setVisibility(VISIBLE);
    }

    private OnClickControlListenet m_onClickControlListener;

    public void setOnClickControlListener(OnClickControlListenet listener) {
        m_onClickControlListener = listener;
    }
    /**
     * play carries the new state: true resumes, false pauses.
     */
    public interface OnClickControlListenet {
        void play(boolean isPlay);
        void close();
        void stopmini();
    }
}
