/*
 * Subclass of QListView that adds only the three standard view constructors; the shorter two chain
 * to the three-argument one, which passes straight to the superclass.
 */
package com.garlaro.filetour.QPlayList;

import android.content.Context;
import android.util.AttributeSet;

import com.garlaro.filetour.QListView;

public class QPlayListView  extends QListView{
    public QPlayListView(Context context) {
        this(context, null, 0);
    }

    public QPlayListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QPlayListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }
}
