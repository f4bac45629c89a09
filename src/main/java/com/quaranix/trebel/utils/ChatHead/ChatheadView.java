/*
 * Makes a 64 dp round-cropped image follow the finger by moving its own window through the given
 * WindowManager and layout params. A touch that never passes the touch slop ends as a tap, and any
 * other ends as a drag; each is reported on lift to the one listener.
 */
package com.quaranix.trebel.utils.ChatHead;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The floating head of ChatheadService: a round image the user drags around the screen; a touch
 * that does not move is a tap.
 */
public class ChatheadView extends FrameLayout {

	public interface ChatheadListener {
		void onClick(ChatheadView v);

		void onDragging(ChatheadView v);

		void onStopDrag(ChatheadView v);

		void onDestoryView(ChatheadView v);
	}

	private final WindowManager m_WM_WindowManager;
	private final WindowManager.LayoutParams m_LP_Params;
	private final ImageView m_IV_Head;
	/**
	 * Pixel distance a finger may travel and still make a tap.
	 */
	private final int m_int_TouchSlop;
	private ChatheadListener m_Listener;
	private float m_f_DownX, m_f_DownY;
	private int m_int_StartX, m_int_StartY;
	private boolean m_B_Dragging;

	public ChatheadView(Context a_CNT_Context, WindowManager a_WM_WindowManager, WindowManager.LayoutParams a_LP_Params) {
		super(a_CNT_Context);
		m_WM_WindowManager = a_WM_WindowManager;
		m_LP_Params = a_LP_Params;
		m_int_TouchSlop = ViewConfiguration.get(a_CNT_Context).getScaledTouchSlop();
		int l_int_Size = (int) (64 * getResources().getDisplayMetrics().density);
		m_IV_Head = new ImageView(a_CNT_Context);
		m_IV_Head.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(m_IV_Head, new LayoutParams(l_int_Size, l_int_Size));
	}

	public ImageView getChatheadImageView() {
		return m_IV_Head;
	}

	public void setOnChatheadClickListener(ChatheadListener a_Listener) {
		m_Listener = a_Listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent a_ME_Event) {
		switch (a_ME_Event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_f_DownX = a_ME_Event.getRawX();
			m_f_DownY = a_ME_Event.getRawY();
			// Each move places the window at this start plus the total finger offset, so a window
			// at x=100 whose finger is 30 px right of its down point goes to x=130.
			m_int_StartX = m_LP_Params.x;
			m_int_StartY = m_LP_Params.y;
			m_B_Dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float l_f_DX = a_ME_Event.getRawX() - m_f_DownX;
			float l_f_DY = a_ME_Event.getRawY() - m_f_DownY;
			// Only the first slop check applies: once dragging, the flag stays set until the next
			// down, so small moves still move the window.
			if (!m_B_Dragging && Math.hypot(l_f_DX, l_f_DY) < m_int_TouchSlop)
				return true;
			m_B_Dragging = true;
			m_LP_Params.x = m_int_StartX + (int) l_f_DX;
			m_LP_Params.y = m_int_StartY + (int) l_f_DY;
			m_WM_WindowManager.updateViewLayout(this, m_LP_Params);
			if (m_Listener != null)
				m_Listener.onDragging(this);
			return true;
		case MotionEvent.ACTION_UP:
			// The up is consumed even without a listener, so nothing below receives it.
			if (m_Listener != null) {
				if (m_B_Dragging)
					m_Listener.onStopDrag(this);
				else
					m_Listener.onClick(this);
			}
			return true;
		}
		return super.onTouchEvent(a_ME_Event);
	}
}
