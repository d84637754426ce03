/*
 * Builds one row of a settings list as a frame whose content is chosen by one setup method called
 * after construction: a grey section header, a title with an on/off image toggle, a title with a
 * text button, or an embedded two-choice radio view. User actions end in the subclass's
 * onButtonClick. The toggle reports its new state as 1 or 0, the text button always reports 1, and
 * the radio reports the chosen index. Each setup method writes this view's own layout params, so
 * the item must already have them, for example from being added to a parent.
 */
package com.garlaro.filetour.QSetting;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlaro.filetour.R;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;

public abstract class QSettingViewItem extends FrameLayout {

    private TextView m_textTitle;
    private QImageButton m_button;
    private TextView m_textButton;
    /**
     * Kept because child views are created later, in the setup methods, rather than in the
     * constructor.
     */
    private Context m_context;
    private QSettingRadioView m_radio;

    /**
     * Header style: grey 13dp text on a light grey 220dp row with no click handling.
     */
    public void setUseText() {
        m_textTitle = new TextView(m_context);
        addView(m_textTitle);
        m_textTitle.setTextColor(0xff6E737C);
        m_textTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        ((LayoutParams) m_textTitle.getLayoutParams()).leftMargin = QUtil.getInstance().PixelFromDP(100);
        getLayoutParams().width = LayoutParams.MATCH_PARENT;
        getLayoutParams().height = QUtil.getInstance().PixelFromDP(220);
        setBackgroundColor(0xffeeeeee);

        m_textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
    }

    public void setUseButton() {
        m_textTitle = new TextView(m_context);
        m_button = new QImageButton(m_context);
        m_button.m_ratio = 1.9090909f;

        // The toggle starts on, and its tag records the drawable ID so sendClick can read the
        // state back.
        m_button.setImageResource(R.drawable.setting_on);
        m_button.setTag(R.drawable.setting_on);
        m_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClick();
            }
        });

        addView(m_textTitle);
        addView(m_button);

        ((LayoutParams) m_button.getLayoutParams()).height = QUtil.getInstance().PixelFromDP(150);
        ((LayoutParams) m_textTitle.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        ((LayoutParams) m_textTitle.getLayoutParams()).leftMargin = QUtil.getInstance().PixelFromDP(100);

        ((LayoutParams) m_button.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        ((LayoutParams) m_button.getLayoutParams()).rightMargin = QUtil.getInstance().PixelFromDP(100);

        m_textTitle.setTextColor(0xff333333);
        m_textTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        getLayoutParams().width = LayoutParams.MATCH_PARENT;
        getLayoutParams().height = QUtil.getInstance().PixelFromDP(220);
        setBackgroundColor(0xffffffff);
        m_textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
    }

    public QSettingViewItem(@NonNull Context context) {
        this(context, null, 0);
    }

    public QSettingViewItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QSettingViewItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_context = context;
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void onButtonClick(int flag);

    /**
     * The text button is right-aligned by both layout gravity and text gravity, and keeps no
     * on/off state.
     */
    public void setUseTextButton() {
        m_textTitle = new TextView(m_context);
        m_textButton = new TextView(m_context);

        m_textButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClick();
            }
        });

        addView(m_textTitle);
        addView(m_textButton);


        ((LayoutParams) m_textTitle.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        ((LayoutParams) m_textTitle.getLayoutParams()).leftMargin = QUtil.getInstance().PixelFromDP(100);

        ((LayoutParams) m_textButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        ((LayoutParams) m_textButton.getLayoutParams()).rightMargin = QUtil.getInstance().PixelFromDP(100);

        m_textTitle.setTextColor(0xff333333);
        m_textTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        m_textButton.setTextColor(0xff0275F4);
        m_textButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        getLayoutParams().width = LayoutParams.MATCH_PARENT;
        getLayoutParams().height = QUtil.getInstance().PixelFromDP(220);
        setBackgroundColor(0xffffffff);
    }


    public TextView getTextView() {
        return m_textTitle;
    }

    /**
     * setRadio(off) runs after setText, so the initial choice is both drawn and reported to
     * onButtonClick during setup. The item wraps the radio, e.g. two single-line labels give two
     * 220dp rows plus four pixels of margin.
     */
    public void setUseRadioButton(String left, String right, int off) {
        m_radio = new QSettingRadioView(m_context) {

            @Override
            public void OnClickRadio(int radio) {
               onButtonClick(radio);
            }
        };
        addView(m_radio);
        getLayoutParams().width = LayoutParams.MATCH_PARENT;
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        m_radio.setText(left, right);
        m_radio.setRadio(off);
    }

    /**
     * Needs one of the three non-radio setups, since only they create m_textTitle. A two-line
     * title raises the row to 280dp and draws the second line in smaller grey text, while a
     * one-line title keeps the setup method's height.
     */
    public void setTitleText(String a) {

        if (a.indexOf("\n") != -1) {

            getLayoutParams().height = QUtil.getInstance().PixelFromDP(280);

            String array[] = a.split("\n");

            SpannableStringBuilder sb = new SpannableStringBuilder(array[1]);
            sb.setSpan(new ForegroundColorSpan(0xff6E737C), 0, array[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(QUtil.getInstance().PixelFromDP(80)), 0, array[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_textTitle.setText(array[0]);
            m_textTitle.append("\n");
            m_textTitle.append(sb);

        } else {
            m_textTitle.setText(a);
        }

    }

    /**
     * Requires setUseRadioButton first, since m_radio is only created there.
     */
    public void setRadioText(String a, String b) {
        m_radio.setText(a, b);
    }

    public TextView getTextButtonView() {
        return m_textButton;
    }


    // The button's tag holds the drawable currently shown, i.e. the on/off state. A text button
    // has no state and reports 1 on every click.
    public void sendClick() {
        if (m_button == null) {
            onButtonClick(1);
            return;
        }
        Integer tag = (Integer) m_button.getTag();
        // An untagged button counts as off, so the first click turns it on and reports 1.
        if (tag == null) {
            tag = 0;
        }

        // After setUseButton the tag is setting_on, so the first click shows setting_off and
        // reports 0, and the next click reports 1.
        if (tag == R.drawable.setting_on) {
            m_button.setImageResource(R.drawable.setting_off);
            m_button.setTag(R.drawable.setting_off);
            onButtonClick(0);
        } else {
            m_button.setImageResource(R.drawable.setting_on);
            m_button.setTag(R.drawable.setting_on);
            onButtonClick(1);
        }
    }

    /**
     * Goes through the radio's setRadio, so this also fires onButtonClick with the index.
     */
    public void setRadio(int radio) {
        m_radio.setRadio(radio);
    }
}
