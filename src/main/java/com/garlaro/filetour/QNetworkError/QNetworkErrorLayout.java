/*
 * Abstract full-size error panel whose constructor builds a centered vertical stack in code: a
 * background image and two image buttons. Clicking the first button calls clickReload and the
 * second calls clickAfter, which subclasses must implement; no state is kept between them.
 */
package com.garlaro.filetour.QNetworkError;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlaro.filetour.R;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;

public abstract class QNetworkErrorLayout extends FrameLayout {

    public QNetworkErrorLayout(@NonNull Context context) {
        // Both shorter constructors chain here with defaults, so the view tree is built exactly
        // once.
        this(context, null , 0);
    }

    public QNetworkErrorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public QNetworkErrorLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LinearLayoutCompat layout = new LinearLayoutCompat(context);
        // The child is added before its layout params are read, because addView supplies the
        // default FrameLayout params that the next lines edit and cast.
        addView(layout);
        layout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        layout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        layout.setOrientation(LinearLayoutCompat.VERTICAL);
        ((LayoutParams)layout.getLayoutParams()).gravity = Gravity.CENTER;

        ImageView bgimage = new ImageView(context);
        bgimage.setImageResource(R.drawable.network_error_bg);
        bgimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layout.addView(bgimage);
        bgimage.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        // Height is fixed at 1475 dp converted to pixels, while the width wraps the image.
        bgimage.getLayoutParams().height = QUtil.getInstance().PixelFromDP(1475);

        QImageButton btn_reload = new QImageButton(context);
        // 2.8333333 is 1700 divided by 600, the width and height noted beside it.
        btn_reload.m_ratio = 2.8333333f;// width 1700, height 600
        btn_reload.setImageResource(R.drawable.network_error_reload);
        layout.addView(btn_reload);

        // Only the height is set; the width stays at whatever default the vertical layout
        // assigned.
        btn_reload.getLayoutParams().height = QUtil.getInstance().PixelFromDP(400);
        ((LinearLayoutCompat.LayoutParams) btn_reload.getLayoutParams()).gravity = Gravity.CENTER;

        QImageButton btn_after = new QImageButton(context);
        btn_after.m_ratio = 2.8333333f;// width 1700, height 600
        btn_after.setImageResource(R.drawable.network_error_after);
        layout.addView(btn_after);

        btn_after.getLayoutParams().height = QUtil.getInstance().PixelFromDP(400);
        ((LinearLayoutCompat.LayoutParams) btn_after.getLayoutParams()).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Bottom padding of 150 dp adds space beneath the last button.
        btn_after.setPadding(0, 0, 0, QUtil.getInstance().PixelFromDP(150));


        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickReload();
            }
        });

        btn_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAfter();
            }
        });
    }

    /**
     * These hooks are called from the button click listeners above, so they run on the UI thread.
     */
    abstract public void clickReload();
    abstract public void clickAfter();
}
