package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * The grid twin of LoadMoreListView: asks its OnLoadMoreListenerGrid once for the next page when
 * the last cell is scrolled into view, and not again until onLoadMoreGridComplete.
 */
public class LoadMoreGridView extends GridView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListenerGrid {
		void onLoadMoreGrid();
	}

	private OnLoadMoreListenerGrid m_OnLoadMoreListenerGrid;
	private boolean m_B_Loading;

	public LoadMoreGridView(Context a_CNT_Context) {
		super(a_CNT_Context);
		setOnScrollListener(this);
	}

	public LoadMoreGridView(Context a_CNT_Context, AttributeSet a_AS_Attrs) {
		super(a_CNT_Context, a_AS_Attrs);
		setOnScrollListener(this);
	}

	public LoadMoreGridView(Context a_CNT_Context, AttributeSet a_AS_Attrs, int a_int_DefStyle) {
		super(a_CNT_Context, a_AS_Attrs, a_int_DefStyle);
		setOnScrollListener(this);
	}

	/** A null listener ends paging and drops a pending load. */
	public void setOnLoadMoreListenerGrid(OnLoadMoreListenerGrid a_Listener) {
		m_OnLoadMoreListenerGrid = a_Listener;
		if (a_Listener == null)
			m_B_Loading = false;
	}

	public void onLoadMoreGridComplete() {
		m_B_Loading = false;
	}

	public void onScrollStateChanged(AbsListView a_ALV_View, int a_int_ScrollState) {
	}

	public void onScroll(AbsListView a_ALV_View, int a_int_First, int a_int_Visible, int a_int_Total) {
		// a page that fits on the screen whole was not scrolled to its end (else it asks again and again)
		if (m_OnLoadMoreListenerGrid != null && !m_B_Loading && a_int_Total > 0 && a_int_Visible < a_int_Total && a_int_First + a_int_Visible >= a_int_Total) {
			m_B_Loading = true;
			m_OnLoadMoreListenerGrid.onLoadMoreGrid();
		}
	}
}
