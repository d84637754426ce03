/*
 * Image button that swaps among normal, pressed and disabled drawables on touch, and by default
 * sizes its width as a fixed ratio of its height. setUseTouch must be called to register the three
 * resource ids and turn on the touch handling. setDisabled then switches the image and enabled
 * state, and the touch listener reads m_isDisabled so it never replaces the disabled image.
 */
package com.garlaro.filetour.UTIL;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class QImageButton
		extends ImageButton {

	public float	m_ratio		 = 1.0f;
	public boolean	m_useReScale = true;
	public int		m_img_normal;
	public int		m_img_down;
	public int		m_img_disable;
	public boolean	m_useTouch	 = false;
	public boolean	m_isDisabled = false;
	public String	m_text;

	public QImageButton(Context context) {
		this(context, null);
	}

	public QImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Until this runs the three resource fields are 0, which setDisabled would also pass to
	 * setImageResource.
	 */
	public void setUseTouch(int normal, int down, int disable) {
		m_img_normal = normal;
		m_img_down = down;
		m_img_disable = disable;
		m_useTouch = true;
	}

	public void setDisabled(boolean disabled) {
		m_isDisabled = disabled;
		if (disabled == true) {
			setImageResource(m_img_disable);
			setEnabled(false);
		} else {
			setImageResource(m_img_normal);
			setEnabled(true);
		}
	}

	public QImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setBackgroundColor(Color.TRANSPARENT);

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (m_useTouch == false) {
					return false;
				}

				// Returning true consumes the event, so a disabled button shows no press and
				// produces no click.
				if (m_isDisabled) {
					return true;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!m_isDisabled) {
						setImageResource(m_img_down);
					}
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// The normal image comes back 100 ms after release or cancel so quick taps still show
					// the pressed image. The check keeps it from replacing the disabled image.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!m_isDisabled) {
								setImageResource(m_img_normal);
							}
						}
					}, 100);
					break;
				}

				// Returning false lets ImageButton's own handling continue, so click listeners
				// still fire.
				return false;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The width spec is ignored, so for example height 48 with ratio 1.5 gives width 72, with
		// the int cast truncating any fraction.
		if (m_useReScale) {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int width = (int) (height * m_ratio);
			setMeasuredDimension(width, height);
		} else
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
	}
}
