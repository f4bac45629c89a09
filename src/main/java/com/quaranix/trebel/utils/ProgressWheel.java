package com.quaranix.trebel.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quaranix.trebel.utils.player.Utils.Common;

/**
 * A ring around a preview's play button: the arc fills with the elapsed seconds, one full turn
 * per Common.g_SONG_PREVIEW_TIME. At 0 seconds (the preview still buffering) a short arc spins
 * until progress arrives or stopSpinning.
 */
public class ProgressWheel extends View {

	private static final int SPIN_STEP = 12;

	private final Paint m_Paint_Rim = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_Paint_Bar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_RectF_Bounds = new RectF();
	private int m_int_Seconds;
	private boolean m_B_Spinning;
	private int m_int_SpinAngle;

	public ProgressWheel(Context a_CNT_Context) {
		this(a_CNT_Context, null);
	}

	public ProgressWheel(Context a_CNT_Context, AttributeSet a_AS_Attrs) {
		super(a_CNT_Context, a_AS_Attrs);
		float l_f_Width = 4 * getResources().getDisplayMetrics().density;
		m_Paint_Rim.setStyle(Paint.Style.STROKE);
		m_Paint_Rim.setStrokeWidth(l_f_Width);
		m_Paint_Rim.setColor(0x44FFFFFF);
		m_Paint_Bar.setStyle(Paint.Style.STROKE);
		m_Paint_Bar.setStrokeWidth(l_f_Width);
		m_Paint_Bar.setColor(0xFFFFFFFF);
	}

	/** a_int_Seconds: the preview's elapsed whole seconds. */
	public void setProgress(int a_int_Seconds) {
		m_int_Seconds = a_int_Seconds;
		m_B_Spinning = a_int_Seconds == 0;
		invalidate();
	}

	public void resetCount() {
		m_int_Seconds = 0;
		invalidate();
	}

	public void stopSpinning() {
		m_B_Spinning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas a_Canvas) {
		float l_f_Inset = m_Paint_Bar.getStrokeWidth() / 2;
		m_RectF_Bounds.set(getPaddingLeft() + l_f_Inset, getPaddingTop() + l_f_Inset,
				getWidth() - getPaddingRight() - l_f_Inset, getHeight() - getPaddingBottom() - l_f_Inset);
		a_Canvas.drawArc(m_RectF_Bounds, 0, 360, false, m_Paint_Rim);
		if (m_B_Spinning) {
			a_Canvas.drawArc(m_RectF_Bounds, m_int_SpinAngle - 90, 60, false, m_Paint_Bar);
			m_int_SpinAngle = (m_int_SpinAngle + SPIN_STEP) % 360;
			// Only a wheel on screen is drawn, so a hidden one stops asking for frames
			postInvalidateDelayed(40);
		} else {
			int l_int_Full = Math.max(1, Common.g_SONG_PREVIEW_TIME / 1000);
			a_Canvas.drawArc(m_RectF_Bounds, -90, 360f * Math.min(m_int_Seconds, l_int_Full) / l_int_Full, false, m_Paint_Bar);
		}
	}
}
