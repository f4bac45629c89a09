/*
 * Checks LoadMoreListView's paging rule on a 200-row list. Reaching the last row calls onLoadMore
 * once. Further trips to the end ask for nothing until onLoadMoreComplete, and the next arrival at
 * the end then loads again.
 */
package com.quaranix.trebel.utils.listadapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadMoreListViewTest {

	private int m_int_Loads;

	@Test
	public void loadsOnceAtTheEndAndAgainOnlyAfterComplete() {
		Activity l_Activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> l_L_Rows = new ArrayList<String>();
		for (int i = 0; i < 200; i++)
			l_L_Rows.add("Song " + i);
		LoadMoreListView l_LV = new LoadMoreListView(l_Activity);
		l_LV.setAdapter(new ArrayAdapter<String>(l_Activity, android.R.layout.simple_list_item_1, l_L_Rows));
		l_LV.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				m_int_Loads++;
			}
		});

		scrollTo(l_LV, 0);
		assertEquals(0, m_int_Loads);
		scrollTo(l_LV, 199);
		assertEquals(1, m_int_Loads);
		// while the page loads, reaching the end again asks for nothing
		scrollTo(l_LV, 0);
		scrollTo(l_LV, 199);
		assertEquals(1, m_int_Loads);

		// Completion is reported while at the top; the extra scroll to 0 shows that completing
		// alone does not trigger a load.
		scrollTo(l_LV, 0);
		l_LV.onLoadMoreComplete();
		scrollTo(l_LV, 0);
		assertEquals(1, m_int_Loads);
		scrollTo(l_LV, 199);
		assertEquals(2, m_int_Loads);
	}

	/**
	 * setSelection does not lay the list out by itself, so the list is measured and laid out at
	 * 480 by 800 to bring the rows near the selection into view.
	 */
	private static void scrollTo(LoadMoreListView a_LV, int a_int_Position) {
		a_LV.setSelection(a_int_Position);
		a_LV.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		a_LV.layout(0, 0, 480, 800);
	}
}
