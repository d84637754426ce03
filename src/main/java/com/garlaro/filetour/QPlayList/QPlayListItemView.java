/*
 * List row view based on QListItemView that passes the same dark grey, 0xff333333, as both
 * arguments of setTextColor at construction and overrides setContentFinish with an empty body. The
 * shorter constructors chain to the three-argument one.
 */
package com.garlaro.filetour.QPlayList;

import android.content.Context;
import android.util.AttributeSet;

import com.garlaro.filetour.QListItemView;
import com.garlaro.filetour.UTIL.QDataBase;

public class QPlayListItemView  extends QListItemView{

    public QPlayListItemView(Context context) {
        this(context, null, 0);
    }

    public QPlayListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QPlayListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(0xff333333, 0xff333333);

    }

    @Override
    protected void setContentFinish(QDataBase.content content) {
    }
}
