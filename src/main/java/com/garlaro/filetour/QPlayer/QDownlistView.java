/*
 * Shows saved download records as a list over a translucent black backdrop, with a text notice
 * laid over it for when nothing qualifies. The constructor builds both views and hides the notice.
 * initList then rebuilds the list from the download group, keeping only records whose file still
 * exists on disk, and hides the notice once at least one row was added.
 */
package com.garlaro.filetour.QPlayer;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlaro.filetour.QListView;
import com.garlaro.filetour.QMainLayout;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QUtil;

import java.io.File;
import java.util.ArrayList;

public class QDownlistView extends FrameLayout {
    public QListView m_listView;
    private TextView m_textView;


    public QDownlistView(Context context) {
        super(context);
        m_listView = new QListView(context);
        addView(m_listView);

        m_listView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        m_listView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        m_listView.getItemList().setShowItemChecked(false);
        m_listView.setInputType(QMainLayout.INPUT_TYPE_NOW_LIST);


        // An alpha of 150 out of 255 keeps the content behind this overlay partly visible.
        this.setBackgroundColor(Color.argb(150, 0, 0, 0));

        m_textView = new TextView(context);
        m_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        m_textView.setTextColor(Color.WHITE);

        addView(m_textView);

        m_textView.setText("다운로드 목록이 존재하지 않습니다.");
        m_textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // The notice starts hidden, and initList decides whether it shows.
        m_textView.setVisibility(GONE);
        ((LayoutParams) m_textView.getLayoutParams()).topMargin = QUtil.getInstance().PixelFromDP(200);


    }


    public void initList() {
        // The notice is shown first, so a null result or one with no surviving files leaves it
        // visible.
        m_textView.setVisibility(View.VISIBLE);
        m_listView.removeAllItem(false);

        ArrayList<QDataBase.content> list = m_listView.ReadList(QDataBase.DOWNLOAD_GROUP_NAME);
        if (list != null) {
            int cnt = 0;
            for (int i = 0; i < list.size(); i++) {
                QDataBase.content c = list.get(i);

                // Records whose file is gone are skipped, so cnt can be lower than list.size();
                // for example, 3 records with 1 missing file insert 2 rows.
                File file = new File(c.m_dir, c.getFilename());
                if (file.exists()) {
                    m_listView.insertList(c, false);
                    cnt++;
                }
            }

            if (cnt > 0) {
                m_textView.setVisibility(GONE);
            }


        }
    }
}
