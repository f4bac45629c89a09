package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that asks its OnLoadMoreListener once for the next page when the adapter's last row
 * is scrolled into view, and not again until onLoadMoreComplete. With a LoadMoreListAdapter, the
 * header row of the section on top stays pinned to the top edge.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** Rows whose view type is pinned are section headers. */
	public interface LoadMoreListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private OnLoadMoreListener m_OnLoadMoreListener;
	private boolean m_B_Loading;
	private ProgressBar m_PB_Footer;
	// The adapter as the caller gave it, without the wrapper that footers bring
	private ListAdapter m_LA_Adapter;
	private LoadMoreListAdapter m_LMA_Pinned;
	private View m_V_Pinned;
	private int m_int_PinnedPosition = -1;
	private int m_int_PinnedType = -1;
	private boolean m_B_ShadowVisible = true;
	private GradientDrawable m_GD_Shadow;
	private final DataSetObserver m_DSO_Observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			m_int_PinnedPosition = -1;
		}

		@Override
		public void onInvalidated() {
			m_int_PinnedPosition = -1;
		}
	};

	public LoadMoreListView(Context a_CNT_Context) {
		super(a_CNT_Context);
		init(a_CNT_Context);
	}

	public LoadMoreListView(Context a_CNT_Context, AttributeSet a_AS_Attrs) {
		super(a_CNT_Context, a_AS_Attrs);
		init(a_CNT_Context);
	}

	public LoadMoreListView(Context a_CNT_Context, AttributeSet a_AS_Attrs, int a_int_DefStyle) {
		super(a_CNT_Context, a_AS_Attrs, a_int_DefStyle);
		init(a_CNT_Context);
	}

	private void init(Context a_CNT_Context) {
		int l_int_Pad = (int) (8 * getResources().getDisplayMetrics().density);
		FrameLayout l_FL_Footer = new FrameLayout(a_CNT_Context);
		m_PB_Footer = new ProgressBar(a_CNT_Context);
		m_PB_Footer.setPadding(l_int_Pad, l_int_Pad, l_int_Pad, l_int_Pad);
		m_PB_Footer.setVisibility(View.GONE);
		l_FL_Footer.addView(m_PB_Footer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Not selectable, so clicks and positions stay those of the adapter's rows
		addFooterView(l_FL_Footer, null, false);
		m_GD_Shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x55000000, 0x00000000 });
		m_GD_Shadow.setSize(0, l_int_Pad / 2);
		setOnScrollListener(this);
	}

	/** A null listener ends paging: the spinner goes and a pending load is dropped. */
	public void setOnLoadMoreListener(OnLoadMoreListener a_Listener) {
		m_OnLoadMoreListener = a_Listener;
		if (a_Listener == null)
			m_B_Loading = false;
		m_PB_Footer.setVisibility(a_Listener == null ? View.GONE : View.VISIBLE);
	}

	public void onLoadMoreComplete() {
		m_B_Loading = false;
	}

	public void setShadowVisible(boolean a_B_Visible) {
		m_B_ShadowVisible = a_B_Visible;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter a_LA_Adapter) {
		if (m_LA_Adapter != null)
			m_LA_Adapter.unregisterDataSetObserver(m_DSO_Observer);
		m_LA_Adapter = a_LA_Adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) a_LA_Adapter).getWrappedAdapter() : a_LA_Adapter;
		if (m_LA_Adapter != null)
			m_LA_Adapter.registerDataSetObserver(m_DSO_Observer);
		m_LMA_Pinned = m_LA_Adapter instanceof LoadMoreListAdapter ? (LoadMoreListAdapter) m_LA_Adapter : null;
		m_V_Pinned = null;
		m_int_PinnedPosition = -1;
		super.setAdapter(a_LA_Adapter);
	}

	public void onScrollStateChanged(AbsListView a_ALV_View, int a_int_ScrollState) {
	}

	public void onScroll(AbsListView a_ALV_View, int a_int_First, int a_int_Visible, int a_int_Total) {
		int l_int_Rows = m_LA_Adapter == null ? 0 : m_LA_Adapter.getCount();
		// The adapter's last row is on screen, whatever footers follow it; a page that fits on the
		// screen whole was not scrolled to its end (else it asks again and again)
		if (m_OnLoadMoreListener != null && !m_B_Loading && l_int_Rows > 0 && a_int_Visible < a_int_Total
				&& a_int_First + a_int_Visible >= getHeaderViewsCount() + l_int_Rows) {
			m_B_Loading = true;
			m_OnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	protected void onSizeChanged(int a_int_W, int a_int_H, int a_int_OldW, int a_int_OldH) {
		super.onSizeChanged(a_int_W, a_int_H, a_int_OldW, a_int_OldH);
		m_int_PinnedPosition = -1;
	}

	@Override
	protected void dispatchDraw(Canvas a_Canvas) {
		super.dispatchDraw(a_Canvas);
		if (m_LMA_Pinned == null || getChildCount() == 0)
			return;
		int l_int_Rows = m_LMA_Pinned.getCount();
		int l_int_First = getFirstVisiblePosition() - getHeaderViewsCount();
		if (l_int_First < 0 || l_int_First >= l_int_Rows)
			return;
		int l_int_Section = l_int_First;
		while (l_int_Section >= 0 && !isPinned(l_int_Section))
			l_int_Section--;
		// A header row that shows in full needs no copy over it
		if (l_int_Section < 0 || (l_int_Section == l_int_First && getChildAt(0).getTop() >= getPaddingTop()))
			return;
		View l_V_Header = pinnedView(l_int_Section);
		int l_int_Offset = 0;
		// The next section's header pushes this one up as it arrives
		for (int i = 1; i < getChildCount() && l_int_First + i < l_int_Rows; i++) {
			if (isPinned(l_int_First + i)) {
				l_int_Offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - l_V_Header.getHeight());
				break;
			}
		}
		a_Canvas.save();
		a_Canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
		a_Canvas.translate(getPaddingLeft(), getPaddingTop() + l_int_Offset);
		l_V_Header.draw(a_Canvas);
		if (m_B_ShadowVisible) {
			m_GD_Shadow.setBounds(0, l_V_Header.getHeight(), l_V_Header.getWidth(),
					l_V_Header.getHeight() + m_GD_Shadow.getIntrinsicHeight());
			m_GD_Shadow.draw(a_Canvas);
		}
		a_Canvas.restore();
	}

	private boolean isPinned(int a_int_Position) {
		return m_LMA_Pinned.isItemViewTypePinned(m_LMA_Pinned.getItemViewType(a_int_Position));
	}

	// The header's view is bound and measured again only when the pinned row or the data changes
	private View pinnedView(int a_int_Position) {
		if (m_V_Pinned != null && a_int_Position == m_int_PinnedPosition)
			return m_V_Pinned;
		int l_int_Type = m_LMA_Pinned.getItemViewType(a_int_Position);
		m_V_Pinned = m_LMA_Pinned.getView(a_int_Position, l_int_Type == m_int_PinnedType ? m_V_Pinned : null, this);
		m_int_PinnedType = l_int_Type;
		m_int_PinnedPosition = a_int_Position;
		ViewGroup.LayoutParams l_LP = m_V_Pinned.getLayoutParams();
		int l_int_HeightSpec = l_LP != null && l_LP.height > 0 ? MeasureSpec.makeMeasureSpec(l_LP.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		m_V_Pinned.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				l_int_HeightSpec);
		m_V_Pinned.layout(0, 0, m_V_Pinned.getMeasuredWidth(), m_V_Pinned.getMeasuredHeight());
		return m_V_Pinned;
	}
}
