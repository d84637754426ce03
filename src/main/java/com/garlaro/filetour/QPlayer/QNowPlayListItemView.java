/*
 * Provides a now-playing list row that reuses the base list item view and only recolors its text
 * to mark which entry is playing.
 */
package com.garlaro.filetour.QPlayer;

import android.content.Context;
import android.util.AttributeSet;

import com.garlaro.filetour.QListItemView;
import com.garlaro.filetour.UTIL.QDataBase;

public class QNowPlayListItemView extends QListItemView {

    public QNowPlayListItemView(Context context) {
        this(context, null, 0);
    }

    public QNowPlayListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public QNowPlayListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * The override has an empty body, so this row adds no steps of its own once content is
     * assigned.
     */
    @Override
    protected void setContentFinish(QDataBase.content dbContent) {

    }


    /**
     * Both text colors get the same value: opaque blue marks the playing item and opaque white
     * marks the rest.
     */
    public void setIsPlayItemUi(boolean is) {
        if (is) {
            setTextColor(0xff0275f4, 0xff0275f4);

        } else {
            setTextColor(0xffffffff, 0xffffffff);

        }

    }
}
