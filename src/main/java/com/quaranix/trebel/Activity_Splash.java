/*
 * Inflates the splash layout as this fragment's view and sets the fragment to take part in the
 * options menu.
 */
package com.quaranix.trebel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class Activity_Splash extends Fragment {

	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
		LinearLayout l_RL_MyLibrary = (LinearLayout) a_LI_Inflater.inflate(R.layout.activity_splash, a_VG_Container, false);
		setHasOptionsMenu(true);

		return l_RL_MyLibrary;
	}
}
