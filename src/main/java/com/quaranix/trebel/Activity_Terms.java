package com.quaranix.trebel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the Terms of Service as plain scrolling text.
 */
public class Activity_Terms extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle a_B_SavedInstanceState) {
		super.onCreate(a_B_SavedInstanceState);
		int l_i_Padding = Math.round(16 * getResources().getDisplayMetrics().density);
		TextView l_TV_Text = new TextView(this);
		l_TV_Text.setPadding(l_i_Padding, l_i_Padding, l_i_Padding, l_i_Padding);
		l_TV_Text.setText(getTextId());
		ScrollView l_SV_Scroll = new ScrollView(this);
		l_SV_Scroll.addView(l_TV_Text);
		setContentView(l_SV_Scroll);
	}

	/** The text this screen shows; Activity_Privacy and Activity_FAQ show theirs. */
	protected int getTextId() {
		return R.string.terms_text;
	}
}
