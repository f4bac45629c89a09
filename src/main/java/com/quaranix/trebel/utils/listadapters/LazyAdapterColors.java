package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.database.DatabaseColors;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.List;

/**
 * The colour themes of Activity_Settings, rows of DatabaseColors.getColorsList(): each shows its
 * name in its own primary colour on its background colour, and the theme in use is checked.
 */
public class LazyAdapterColors extends ArrayAdapter<HashMap<String, String>> {

	// The checked row; it starts at the theme in use
	public int selectedPosition1 = -1;

	public LazyAdapterColors(Context a_CNT_Context, List<HashMap<String, String>> a_L_Colors) {
		super(a_CNT_Context, 0, a_L_Colors);
		for (int i = 0; i < a_L_Colors.size(); i++) {
			if ("1".equals(a_L_Colors.get(i).get(DatabaseColors.COLUMN_USED)))
				selectedPosition1 = i;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View l_V_Row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.list_row_colors, parent, false);
		HashMap<String, String> l_HM_Color = getItem(position);
		RadioButton l_RB_Default = (RadioButton) l_V_Row.findViewById(R.id.radioButtonDefault);
		l_RB_Default.setText(l_HM_Color.get(DatabaseColors.COLUMN_NAME));
		l_RB_Default.setTypeface(Common.FC_PRIMARY_FONT);
		l_RB_Default.setTextColor(Integer.parseInt(l_HM_Color.get(DatabaseColors.COLUMN_PRIMARY)));
		l_RB_Default.setChecked(position == selectedPosition1);
		l_V_Row.setBackgroundColor(Integer.parseInt(l_HM_Color.get(DatabaseColors.COLUMN_BACKGROUND)));
		return l_V_Row;
	}
}
