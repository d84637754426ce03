/*
 * A FrameLayout that builds a modal message panel on request: setDialog creates a centered white
 * box holding the message and a row of one or two buttons, over a translucent dark backdrop that
 * swallows touches. Each button keeps the caller's OnBtnClickListener, calls it when clicked and
 * then calls deleteItem, which removes every child view and hides the frame. setDialog adds new
 * child views without clearing old ones, so only deleteItem empties the frame. sendClickCancel
 * reads m_btn_cancel, so it needs an earlier setDialog call.
 */
package com.garlaro.filetour.UTIL;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class QAlertDlg extends FrameLayout {
    /**
     * Kept from the constructor because setDialog builds all of its child views later with this
     * context.
     */
    Context m_context;

    TextView m_msgText;

    /**
     * m_main is the white box that FrameLayout gravity centers; m_btnlayout is the button row
     * inside it, horizontal by LinearLayout's default orientation, so the two weighted buttons sit
     * side by side.
     */
    LinearLayoutCompat m_main;
    LinearLayoutCompat m_btnlayout;

    AlertDlgBtn m_btn_ok;
    AlertDlgBtn m_btn_cancel;

    /**
     * The constructors only store the context; the frame stays empty until setDialog runs.
     */
    public QAlertDlg(@NonNull Context context) {
        this(context, null, 0);
    }

    public QAlertDlg(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QAlertDlg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_context = context;
    }

    /**
     * Builds a fresh dialog with fixed button labels; isOkAlert set to true leaves only the OK
     * button.
     */
    public void setDialog(OnBtnClickListener btnClickListener, String msg, boolean isOkAlert) {

        m_main = new LinearLayoutCompat(m_context);
        m_msgText = new TextView(m_context);
        m_btnlayout = new LinearLayoutCompat(m_context);
        m_btn_ok = new AlertDlgBtn(m_context);
        m_btn_cancel = new AlertDlgBtn(m_context);

        m_btn_ok.setText("확인");
        m_btn_cancel.setText("취소");
        m_msgText.setText(msg);
        m_msgText.setTextColor(Color.BLACK);
        m_msgText.setGravity(Gravity.CENTER);
        m_msgText.setPadding(0, QUtil.getInstance().PixelFromDP(100) , 0, QUtil.getInstance().PixelFromDP(100));
        // These addView calls must come before the layout-param casts below: until a view is
        // added, getLayoutParams returns null, and the parent's addView gives it params of the
        // parent's own type (FrameLayout params for m_main, LinearLayoutCompat params for its
        // children).
        addView(m_main);
        m_main.addView(m_msgText);
        m_main.addView(m_btnlayout);
        m_btnlayout.addView(m_btn_ok);
        m_btnlayout.addView(m_btn_cancel);

        // 모달 메인 레이아웃
        m_main.setOrientation(LinearLayoutCompat.VERTICAL);
        ((LayoutParams) m_main.getLayoutParams()).gravity = Gravity.CENTER;
        ((LayoutParams) m_main.getLayoutParams()).height = LayoutParams.WRAP_CONTENT;
        ((LayoutParams) m_main.getLayoutParams()).width = QUtil.getInstance().getDeviceWidth() - QUtil.getInstance().PixelFromDP(300);
        // Overridden below by the rounded white shape. Only the later background is visible.
        m_main.setBackgroundColor(Color.WHITE);

        // 메세지 모달에 추가
        ((LinearLayoutCompat.LayoutParams) m_msgText.getLayoutParams()).width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_msgText.getLayoutParams()).width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_btnlayout.getLayoutParams()).height = LinearLayoutCompat.LayoutParams.WRAP_CONTENT;
        // Transparent so the rounded white box behind the message shows through.
        m_msgText.setBackgroundColor(Color.TRANSPARENT);
        ((LinearLayoutCompat.LayoutParams) m_msgText.getLayoutParams()).setMargins(1, 1, 1, 1);

        // 버튼 레이아웃 모달에 추가
        ((LinearLayoutCompat.LayoutParams) m_btnlayout.getLayoutParams()).width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_btnlayout.getLayoutParams()).height = QUtil.getInstance().PixelFromDP(300);
        ((LinearLayoutCompat.LayoutParams) m_btn_ok.getLayoutParams()).width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_btn_ok.getLayoutParams()).height = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_btn_ok.getLayoutParams()).weight = 1;
        ((LinearLayoutCompat.LayoutParams) m_btn_cancel.getLayoutParams()).width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_btn_cancel.getLayoutParams()).height = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_btn_cancel.getLayoutParams()).weight = 1;
        // Both buttons get the same blue text; the cancel button's color is set after the shared
        // shape below.
        m_btn_ok.setTextColor(Color.rgb(2,117,244));

        // 버튼 모양 적용
        GradientDrawable btnshape = new GradientDrawable();
        btnshape.setCornerRadius(8);
        float mRadius = 8;
        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so it replaces the single radius above: top corners square, bottom corners
        // rounded by 8 px to match the box.
        btnshape.setCornerRadii( new float[]{0,0,0,0, mRadius, mRadius, mRadius, mRadius});
        btnshape.setColor(Color.TRANSPARENT);
        // The 1 px light gray stroke outlines each button, drawing the divider lines around the
        // row.
        btnshape.setStroke(1, Color.LTGRAY);

        // One drawable instance backs both buttons, so any later change to btnshape shows on both.
        m_btn_ok.setBackground( btnshape );
        m_btn_cancel.setBackground( btnshape );
        m_btn_cancel.setTextColor(Color.rgb(2,117,244));

        // 모달 모양 적용
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8);
        shape.setColor(Color.WHITE);
        // Replaces the plain white background set earlier, giving the box 8 px rounded corners.
        m_main.setBackground(shape);

        // 메인 레이아웃 컬러 적용
        setBackgroundColor(Color.argb(150, 0,0,0));

        // dialog 터치 이벤트 안되게...
        setOnTouchListener(new OnTouchListener() {
            // Returning true consumes every touch that reaches the frame itself, so views beneath
            // the backdrop get none; the buttons still get their clicks because child views handle
            // a touch before the parent's listener.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The listener may be null; the click then only closes the dialog.
        m_btn_ok.onBtnClickListener = btnClickListener;
        m_btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( m_btn_ok.onBtnClickListener != null ) {
                    m_btn_ok.onBtnClickListener.clickOk();
                }
                // Runs after the callback, so the callback still sees the dialog's views attached.
                deleteItem();
            }
        });

        m_btn_cancel.onBtnClickListener = btnClickListener;
        m_btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_btn_cancel.onBtnClickListener != null) {
                    m_btn_ok.onBtnClickListener.clickCancel();
                }
                deleteItem();
            }
        });

        // Needed because deleteItem leaves the frame GONE; without it a reused frame would stay
        // hidden.
        setVisibility(VISIBLE);
        if(isOkAlert) {
            // GONE rather than INVISIBLE, so the OK button's weight takes the whole row.
            m_btn_cancel.setVisibility( View.GONE );
        }
    }

    /**
     * Same build as the other overload, but with caller-supplied button labels and both buttons
     * always shown.
     */
    public void setDialog(OnBtnClickListener btnClickListener, String msg,String textok, String textcancel) {

        m_main = new LinearLayoutCompat(m_context);
        m_msgText = new TextView(m_context);
        m_btnlayout = new LinearLayoutCompat(m_context);
        m_btn_ok = new AlertDlgBtn(m_context);
        m_btn_cancel = new AlertDlgBtn(m_context);

        m_btn_ok.setText(textok);
        m_btn_cancel.setText(textcancel);
        m_msgText.setText(msg);
        m_msgText.setTextColor(Color.BLACK);
        m_msgText.setGravity(Gravity.CENTER);
        m_msgText.setPadding(0, QUtil.getInstance().PixelFromDP(100) , 0, QUtil.getInstance().PixelFromDP(100));
        addView(m_main);
        m_main.addView(m_msgText);
        m_main.addView(m_btnlayout);
        m_btnlayout.addView(m_btn_ok);
        m_btnlayout.addView(m_btn_cancel);

        // 모달 메인 레이아웃
        m_main.setOrientation(LinearLayoutCompat.VERTICAL);
        ((LayoutParams) m_main.getLayoutParams()).gravity = Gravity.CENTER;
        ((LayoutParams) m_main.getLayoutParams()).height = LayoutParams.WRAP_CONTENT;
        ((LayoutParams) m_main.getLayoutParams()).width = QUtil.getInstance().getDeviceWidth() - QUtil.getInstance().PixelFromDP(300);
        m_main.setBackgroundColor(Color.WHITE);

        // 메세지 모달에 추가
        ((LinearLayoutCompat.LayoutParams) m_msgText.getLayoutParams()).width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_msgText.getLayoutParams()).width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_btnlayout.getLayoutParams()).height = LinearLayoutCompat.LayoutParams.WRAP_CONTENT;
        m_msgText.setBackgroundColor(Color.TRANSPARENT);
        ((LinearLayoutCompat.LayoutParams) m_msgText.getLayoutParams()).setMargins(1, 1, 1, 1);

        // 버튼 레이아웃 모달에 추가
        ((LinearLayoutCompat.LayoutParams) m_btnlayout.getLayoutParams()).width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_btnlayout.getLayoutParams()).height = QUtil.getInstance().PixelFromDP(300);
        ((LinearLayoutCompat.LayoutParams) m_btn_ok.getLayoutParams()).width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_btn_ok.getLayoutParams()).height = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_btn_ok.getLayoutParams()).weight = 1;
        ((LinearLayoutCompat.LayoutParams) m_btn_cancel.getLayoutParams()).width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_btn_cancel.getLayoutParams()).height = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        ((LinearLayoutCompat.LayoutParams) m_btn_cancel.getLayoutParams()).weight = 1;
        m_btn_ok.setTextColor(Color.rgb(2,117,244));

        // 버튼 모양 적용
        GradientDrawable btnshape = new GradientDrawable();
        btnshape.setCornerRadius(8);
        float mRadius = 8;
        btnshape.setCornerRadii( new float[]{0,0,0,0, mRadius, mRadius, mRadius, mRadius});
        btnshape.setColor(Color.TRANSPARENT);
        btnshape.setStroke(1, Color.LTGRAY);

        m_btn_ok.setBackground( btnshape );
        m_btn_cancel.setBackground( btnshape );
        m_btn_cancel.setTextColor(Color.rgb(2,117,244));

        // 모달 모양 적용
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8);
        shape.setColor(Color.WHITE);
        m_main.setBackground(shape);

        // 메인 레이아웃 컬러 적용
        setBackgroundColor(Color.argb(150, 0,0,0));

        // dialog 터치 이벤트 안되게...
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        m_btn_ok.onBtnClickListener = btnClickListener;
        m_btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( m_btn_ok.onBtnClickListener != null ) {
                    m_btn_ok.onBtnClickListener.clickOk();
                }
                deleteItem();
            }
        });

        m_btn_cancel.onBtnClickListener = btnClickListener;
        m_btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_btn_cancel.onBtnClickListener != null) {
                    m_btn_ok.onBtnClickListener.clickCancel();
                }
                deleteItem();
            }
        });

        setVisibility(VISIBLE);
    }

    /**
     * After this the fields still point at the detached views, and the next setDialog creates new
     * ones.
     */
    public void deleteItem() {
        removeAllViews();
        setVisibility(GONE);
    }

    /**
     * Runs the cancel path from code and closes the dialog even when no listener is set; before
     * any setDialog call m_btn_cancel is null and this throws NullPointerException.
     */
    public void sendClickCancel() {
        if (m_btn_cancel.onBtnClickListener != null) {
            m_btn_ok.onBtnClickListener.clickCancel();
        }
        deleteItem();
    }

    public interface OnBtnClickListener {
        void clickCancel();
        void clickOk();
    }

    /**
     * A Button that carries its own listener reference; being private, only this class creates it.
     */
    private class AlertDlgBtn extends Button {
        public OnBtnClickListener onBtnClickListener;
        public AlertDlgBtn(Context context) {
            super(context);
        }
    }
}
