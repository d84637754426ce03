/*
 * Builds a two-row radio choice: a vertical layout holding two white rows, each with a label on
 * the left and an image button on the right that shows an on or off drawable. Tapping either
 * button goes through setRadio, which swaps the two drawables and then calls the subclass's
 * OnClickRadio with the chosen index. Because of that order, calling setRadio from code fires the
 * callback too. setText fills both labels and sets each row's height by whether its label has a
 * second line.
 */
package com.garlaro.filetour.QSetting;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlaro.filetour.R;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;

public abstract class QSettingRadioView extends LinearLayoutCompat {

    private FrameLayout frameLayout1;
    private TextView m_textView1;
    private QImageButton m_btn1;
    private FrameLayout frameLayout2;
    private TextView m_textView2;
    private QImageButton m_btn2;
    /**
     * Drawable resource IDs for the selected and unselected images, fixed in the constructor.
     */
    private int m_radioOn, m_radioOff;


    public QSettingRadioView(Context context) {
        this(context, null, 0);
    }

    public QSettingRadioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QSettingRadioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        m_radioOn = R.drawable.setting_radio_on;
        m_radioOff = R.drawable.setting_radio_off;

        frameLayout1 = new FrameLayout(context);
        // addView attaches default layout params, so getLayoutParams only returns them after this
        // call; each row starts 280dp tall until setText shrinks single-line rows.
        addView(frameLayout1);
        frameLayout1.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        frameLayout1.getLayoutParams().height = QUtil.getInstance().PixelFromDP(280);
        ((LayoutParams) frameLayout1.getLayoutParams()).setMargins(1, 1, 1, 1);

        m_textView1 = new TextView(context);
        m_btn1 = new QImageButton(context);
        frameLayout1.addView(m_textView1);
        frameLayout1.addView(m_btn1);

        // The label keeps the frame's default row-filling params, so centering its text inside the
        // view is what centers it vertically in the row.
        m_textView1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        ((FrameLayout.LayoutParams) m_textView1.getLayoutParams()).leftMargin = QUtil.getInstance().PixelFromDP(100);
        ((FrameLayout.LayoutParams) m_btn1.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        ((FrameLayout.LayoutParams) m_btn1.getLayoutParams()).rightMargin = QUtil.getInstance().PixelFromDP(100);
        // Row one starts drawn as selected, but OnClickRadio is not called until setRadio runs.
        m_btn1.setImageResource(m_radioOn);

        frameLayout2 = new FrameLayout(context);
        addView(frameLayout2);
        frameLayout2.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        frameLayout2.getLayoutParams().height = QUtil.getInstance().PixelFromDP(280);
        ((LayoutParams) frameLayout2.getLayoutParams()).setMargins(1, 1, 1, 1);

        m_textView2 = new TextView(context);
        m_btn2 = new QImageButton(context);
        frameLayout2.addView(m_textView2);
        frameLayout2.addView(m_btn2);

        m_textView2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        ((FrameLayout.LayoutParams) m_textView2.getLayoutParams()).leftMargin = QUtil.getInstance().PixelFromDP(100);
        ((FrameLayout.LayoutParams) m_btn2.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        ((FrameLayout.LayoutParams) m_btn2.getLayoutParams()).rightMargin = QUtil.getInstance().PixelFromDP(100);
        m_btn2.setImageResource(m_radioOff);

        // Both buttons route through setRadio, so row one reports 0 and row two reports 1.
        m_btn1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setRadio(0);
            }
        });

        m_btn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setRadio(1);
            }
        });

        m_textView1.setTextColor(0xff333333);
        m_textView2.setTextColor(0xff333333);

        ((FrameLayout.LayoutParams) m_btn1.getLayoutParams()).height = QUtil.getInstance().PixelFromDP(150);
        ((FrameLayout.LayoutParams) m_btn2.getLayoutParams()).height = QUtil.getInstance().PixelFromDP(150);

        frameLayout1.setBackgroundColor(0xffffffff);
        frameLayout2.setBackgroundColor(0xffffffff);

    }

    /**
     * Called after the images are updated, with the same index that was passed to setRadio.
     */
    public abstract void OnClickRadio(int radio);

    /**
     * Only 0 and 1 change the images; any other value leaves both drawables as they were but still
     * reaches OnClickRadio.
     */
    public void setRadio(int radio) {

        switch (radio) {
            case 0:
                m_btn1.setImageResource(m_radioOn);
                m_btn2.setImageResource(m_radioOff);
                break;
            case 1:
                m_btn1.setImageResource(m_radioOff);
                m_btn2.setImageResource(m_radioOn);
                break;
        }

        OnClickRadio(radio);

    }

    public TextView getTextView1() {
        return m_textView1;
    }

    public TextView getTextView2() {
        return m_textView2;
    }


    // A line break splits the label into a title and a smaller grey subtitle.
    public void setText(String a, String b) {
        // With a line break, e.g. "Sort\nby name", the label shows "Sort" and then "by name" below
        // it in grey at 80dp converted to pixels. Segments past the second are dropped, and the
        // row keeps its 280dp height.
        if (a.indexOf("\n") != -1) {

            String array[] = a.split("\n");

            SpannableStringBuilder sb = new SpannableStringBuilder(array[1]);
            sb.setSpan(new ForegroundColorSpan(0xff6E737C), 0, array[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(QUtil.getInstance().PixelFromDP(80)), 0, array[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_textView1.setText(array[0]);
            m_textView1.append("\n");
            m_textView1.append(sb);

        } else {
            // A single-line label gets a shorter 220dp row instead of the constructor's 280dp.
            frameLayout1.getLayoutParams().height = QUtil.getInstance().PixelFromDP(220);
            m_textView1.setText(a);
        }

        // The second row follows the same rule, independently of the first.
        if (b.indexOf("\n") != -1) {

            String array[] = b.split("\n");

            SpannableStringBuilder sb = new SpannableStringBuilder(array[1]);
            sb.setSpan(new ForegroundColorSpan(0xff6E737C), 0, array[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(QUtil.getInstance().PixelFromDP(80)), 0, array[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_textView2.setText(array[0]);
            m_textView2.append("\n");
            m_textView2.append(sb);

        } else {
            frameLayout2.getLayoutParams().height = QUtil.getInstance().PixelFromDP(220);
            m_textView2.setText(b);
        }


    }

}
