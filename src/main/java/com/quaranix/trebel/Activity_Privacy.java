package com.quaranix.trebel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the Privacy Policy as plain scrolling text.
 */
public class Activity_Privacy extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle a_B_SavedInstanceState) {
		super.onCreate(a_B_SavedInstanceState);
		int l_i_Padding = Math.round(16 * getResources().getDisplayMetrics().density);
		TextView l_TV_Text = new TextView(this);
		l_TV_Text.setPadding(l_i_Padding, l_i_Padding, l_i_Padding, l_i_Padding);
		l_TV_Text.setText(R.string.privacy_text);
		ScrollView l_SV_Scroll = new ScrollView(this);
		l_SV_Scroll.addView(l_TV_Text);
		setContentView(l_SV_Scroll);
	}
}
