/*
 * Shows a horizontal strip of five image views centred on the middle one, and pages through them
 * by moving a view from one end to the other on each swipe. The constructor fills XPOS with
 * offsets of whole device-height widths plus 30 px gaps, creates one QImageView per slot, and
 * gives each the shared swipe listener. On a swipe the listener moves the end view across,
 * reapplies XPOS by child index, and has the recycled view load its new page.
 */
package com.garlaro.filetour;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garlaro.filetour.UTIL.QImageView;
import com.garlaro.filetour.UTIL.QUtil;

public class QComicLayout extends FrameLayout {
    /**
     * Offsets for slots 0 to 4, with slot 2 at zero; for a device height of 1000 they are -2060,
     * -1030, 0, 1030, 2060.
     */
    int[] XPOS = new int[5];
    private boolean m_isWide = true;
    private QImageView m_imageView;

    public QComicLayout(Context context) {
        this(context, null);
    }

    public QComicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QComicLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int deviceh = QUtil.getInstance().getDeviceHeight();
        for(int i=0;i<5;i++) {

            XPOS[i] = ((i-2) * deviceh);
            if(XPOS[i] != 0) {
                XPOS[i] += ((i-2) * 30);
            }
            m_imageView = new QImageView(context);
            addView(m_imageView);

            String url = String.format("http://img.comic.example/image.php?fno=56562562&fhs=qMWTQNBAsJ99CnnI1pzy7mjJ8");
            m_imageView.setImage(url, i-2, 0, 0, 86);
            m_imageView.setTranslationX(XPOS[i]);

            m_imageView.mSwipeListener = m_OnSwipeListener;
        }


        setBackgroundColor(0xff000000);
    }

    public QImageView.OnSwipeListener m_OnSwipeListener = new QImageView.OnSwipeListener() {
        @Override
        public void swipe(boolean toPrev) {
            QImageView cur = (QImageView)getChildAt(2);
            // Bounds are read from the centre view's m_idx: nothing happens going back from 0 or
            // forward from 85.
            if(toPrev && cur.m_idx == 0) return;
            if(!toPrev && cur.m_idx == 85) return;

            // 0: load next page at the end, 1: load previous page at the front
            int page;
            // Going back moves the last view to the front, and going forward moves the first view
            // to the end, so child order always matches slot order.
            if(toPrev) {
                QImageView imageView = (QImageView)getChildAt(4);
                removeViewAt(4);
                addView(imageView, 0);
                page = 1;

            } else {
                QImageView imageView = (QImageView)getChildAt(0);
                removeViewAt(0);
                addView(imageView);
                page = 0;
            }

            for(int i=0; i<5; i++) {
                QImageView imageView = (QImageView) getChildAt(i);
                // The middle three slide over 300 ms while the two end slots jump, so the recycled
                // view is never seen crossing the screen.
                if(i != 0 && i != 4) {
                    imageView.animate().translationX(XPOS[i]).setDuration(300);
                } else {
                    imageView.setTranslationX(XPOS[i]);
                }
            }

            // The recycled view then loads the page beyond the new end: the next page at the tail,
            // the previous page at the head.
            if(page == 0) {
                QImageView imageView = (QImageView) getChildAt(4);
                imageView.setNext();
            } else if(page == 1) {
                QImageView imageView = (QImageView) getChildAt(0);
                imageView.setPrev();
            }
        }
    };



}
