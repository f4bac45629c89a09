package com.quaranix.trebel.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that the user cannot swipe: pages change only through setCurrentItem, and touches
 * reach the page's own views.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context a_CNT_Context) {
		super(a_CNT_Context);
	}

	public CustomViewPager(Context a_CNT_Context, AttributeSet a_AS_Attrs) {
		super(a_CNT_Context, a_AS_Attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent a_ME_Event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent a_ME_Event) {
		return false;
	}
}
