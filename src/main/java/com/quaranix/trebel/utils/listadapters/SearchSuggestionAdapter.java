package com.quaranix.trebel.utils.listadapters;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * The SearchView's suggestion rows, one per cursor row (_id, suggest_text_1, suggest_text_2),
 * showing suggest_text_1.
 */
public class SearchSuggestionAdapter extends CursorAdapter {

	public SearchSuggestionAdapter(Context a_CNT_Context, Cursor a_C_Cursor) {
		super(a_CNT_Context, a_C_Cursor, 0);
	}

	/** Shows the new suggestions; the previous cursor is closed. */
	public void refill(Cursor a_C_Cursor) {
		changeCursor(a_C_Cursor);
	}

	@Override
	public View newView(Context a_CNT_Context, Cursor a_C_Cursor, ViewGroup a_VG_Parent) {
		return LayoutInflater.from(a_CNT_Context).inflate(android.R.layout.simple_dropdown_item_1line, a_VG_Parent, false);
	}

	@Override
	public void bindView(View a_V_View, Context a_CNT_Context, Cursor a_C_Cursor) {
		((TextView) a_V_View).setText(a_C_Cursor.getString(a_C_Cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
	}
}
