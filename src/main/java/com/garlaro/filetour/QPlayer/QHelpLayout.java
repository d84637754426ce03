/*
 * Runs a full-screen black help overlay that pages through four help images by swipe. The swipe
 * listener moves m_swipCnt down on a left swipe, clamped at 0, and up on any other swipe, then
 * hands it to showImage. showImage loads the matching image for pages 0 to 3 and keeps the counter
 * in step. Stepping past the last page to 4 hides the overlay and resets the counter, so the next
 * opening starts on the first image.
 */
package com.garlaro.filetour.QPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.garlaro.filetour.R;
import com.garlaro.filetour.UTIL.QImageView;

public class QHelpLayout extends FrameLayout {
    /**
     * Holds the current help page, 0 to 3 while showing; showImage also overwrites it, so calls
     * and swipes share one position.
     */
    private int m_swipCnt=0;
    private QImageView.OnSwipeListener m_swipListener = new QImageView.OnSwipeListener() {
        @Override
        public void swipe(boolean isLeft) {
            if(isLeft){
                m_swipCnt --;
                // Clamping keeps a left swipe on the first page on page 0 instead of going to -1,
                // which no case handles.
                if(m_swipCnt<0){
                    m_swipCnt=0;
                }
            }
            else{
                // There is no upper clamp here, because case 4 in showImage treats one swipe past
                // page 3 as a request to close.
                m_swipCnt ++;
            }

            showImage(m_swipCnt);
        }
    };
    private QImageView m_imageView;

    public QHelpLayout(@NonNull Context context) {
        super(context);
        m_imageView = new QImageView(context);
        m_imageView.mSwipeListener=m_swipListener;
        addView(m_imageView);
        // The first image is loaded at construction, so the overlay is not blank before any
        // showImage call.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.player_help1);
        m_imageView.setImageBitmap(bm);
        m_imageView.setUseScale(false);
        setBackgroundColor(Color.BLACK);




    }


    public void showImage(int type) {
        // Storing the requested page lets later swipes continue from it.
        m_swipCnt=type;
        switch (type) {
            case 0:
                setVisibility(VISIBLE);
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.player_help1);
                m_imageView.setImageBitmap(bm);
                break;
            case 1:
                setVisibility(View.VISIBLE);
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.player_help2);
                m_imageView.setImageBitmap(bm);
                break;
            case 2:
                setVisibility(View.VISIBLE);
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.player_help3);
                m_imageView.setImageBitmap(bm);
                break;
            case 3:
                setVisibility(View.VISIBLE);
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.player_help4);
                m_imageView.setImageBitmap(bm);
                break;
            // With 3 as the last image, one more swipe gives 4, which hides the overlay and resets
            // the counter to 0.
            case 4:
                m_swipCnt=0;
                setVisibility(View.GONE);
                break;

        }

    }


}
