package com.quaranix.trebel.utils.listadapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A pager over page views that outlive the adapter, as Activity_Tab_Friend_Tab_Store_Playlists
 * uses it: its pages are a static list. ViewPagerAdapterCollection is this pager over its own list,
 * binding each page it adds to a release.
 */
public class ViewPagerAdapterPlaylists extends PagerAdapter {
	private static ArrayList<View> views = new ArrayList<View>();
	private ArrayList<View> m_L_Views;

	public ViewPagerAdapterPlaylists() {
		this(views);
	}

	ViewPagerAdapterPlaylists(ArrayList<View> a_L_Views) {
		m_L_Views = a_L_Views;
	}

	public static View getView(int position) {
		return views.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// A view missing from the list maps to POSITION_NONE so the pager drops that page;
		// otherwise the pager gets its current index.
		int index = m_L_Views.indexOf(object);
		if (index == -1)
			index = POSITION_NONE;
		return index;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = m_L_Views.get(position);
		container.addView(v);
		
		// The page view itself is the key object, matching the identity check in isViewFromObject.
		return	 v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Relies on position still indexing the same view that was instantiated there.
		container.removeView(m_L_Views.get(position));
	}

	@Override
	public int getCount() {
		return m_L_Views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public int addView(View v) {
		return addView(v, m_L_Views.size());
	}

	public int addView(View v, int position) {
		m_L_Views.add(position, v);
		return position;
	}

	public int removeView(ViewPager pager, View v) {
		// The page is looked up by identity to find its index.
		return removeView(pager, m_L_Views.indexOf(v));
	}

	public int removeView(ViewPager pager, int position) {
		// Detach the adapter before removing the view so the pager drops its
		// pages first, then reattach it so the pages are rebuilt.
		pager.setAdapter(null);
		m_L_Views.remove(position);
		pager.setAdapter(this);

		return position;
	}
}
