/*
 * Builds the settings screen as a fragment whose views sit in static fields, so the static
 * resetColors and updateColors can restyle them once onCreateView has run. onCreateView loads the
 * color themes from the database helper, sizes the list view to fit them, wires the shake toggle,
 * the feedback email and the three link buttons, sets fonts and then applies colors. Picking a
 * theme row or pressing reset marks one row as default in the database, reloads the list, copies
 * that row's four colors into Common's static color fields, rebuilds the adapter and calls
 * updateColors. updateColors repaints the views and then calls Activity_Main.initMenu_. onResume
 * and onStop time each visit for analytics.
 */
package com.quaranix.trebel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quaranix.trebel.utils.listadapters.LazyAdapterColors;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_Settings extends Fragment {

	/**
	 * Time in milliseconds of the last onCreateView or onResume; onStop measures the visit from
	 * it, and zero means it was never set.
	 */
	private long 				m_enter_time = 0;

	/**
	 * Static so resetColors can replace it; each theme change swaps it for a new adapter over the
	 * reloaded list.
	 */
	static LazyAdapterColors m_adapter = null;
	private static ListView m_LV_Colors = null;

	private static Button 		m_btn_SendFeedback;
	private static Button 		buttonFAQ;
	private static Button 		m_btn_reset;
	static Common			mApp;
	static Context			m_CNT_Context;

	private static TextView		tv_title_1;
	private static TextView		tv_title_2;
	private static TextView		tv_title_social;

	private static TextView		tv_color_theme;

	private static Button		buttonPrivacy;
	private static Button		buttonTerms;

	private static RelativeLayout rl1;
	private static RelativeLayout rl2;


    /**
     * Rows from getColorsList, each a map with the keys id, column_background, column_primary,
     * column_secondary and column_detail, all parsed with Integer.parseInt. The list is replaced
     * after every default change, and its positions match the list view positions.
     */
    public static List<HashMap<String, String>> m_L_ListColors = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
        LinearLayout l_RL_Settings = (LinearLayout) a_LI_Inflater.inflate(R.layout.activity_settings, a_VG_Container, false);

        setHasOptionsMenu(true);

		m_enter_time = System.currentTimeMillis();

		// The context and the static views found below outlive this call and are shared with the
		// static helpers, so resetColors and updateColors need onCreateView to have run first.
		m_CNT_Context = getActivity();

		// The cast needs the application object to be a Common.
		mApp = (Common) m_CNT_Context.getApplicationContext();

        mApp.updateSherlockTop(false, getResources().getString(R.string.title_settings), "");

        tv_title_social = (TextView) l_RL_Settings.findViewById(R.id.tv_title_social);
        tv_social_1 = (TextView) l_RL_Settings.findViewById(R.id.tv_social_1);
        tv_social_2 = (TextView) l_RL_Settings.findViewById(R.id.tv_social_2);
        
		tv_title_1 = (TextView) l_RL_Settings.findViewById(R.id.tv_title_features_1);
		tv_feature_1_1 = (TextView) l_RL_Settings.findViewById(R.id.tv_features_1_1);
		tv_feature_1_2 = (TextView) l_RL_Settings.findViewById(R.id.tv_features_1_2);
		tv_title_2 = (TextView) l_RL_Settings.findViewById(R.id.tv_title_features_2);
		tv_feature_2_1 = (TextView) l_RL_Settings.findViewById(R.id.tv_features_2_1);
		tv_feature_2_2 = (TextView) l_RL_Settings.findViewById(R.id.tv_features_2_2);
		tv_feature_3_1 = (TextView) l_RL_Settings.findViewById(R.id.tv_features_3_1);
		tv_feature_3_2 = (TextView) l_RL_Settings.findViewById(R.id.tv_features_3_2);
		tv_color_theme = (TextView) l_RL_Settings.findViewById(R.id.tv_color_theme);

		buttonFAQ = (Button) l_RL_Settings.findViewById(R.id.buttonFAQ);      
		buttonPrivacy = (Button) l_RL_Settings.findViewById(R.id.buttonPrivacy);      
		buttonTerms = (Button) l_RL_Settings.findViewById(R.id.buttonTerms);      

		rl1 = (RelativeLayout) l_RL_Settings.findViewById(R.id.relativeLayout);      
		rl2 = (RelativeLayout) l_RL_Settings.findViewById(R.id.relativeLayout2);  
		
		m_LV_Colors = (ListView) l_RL_Settings.findViewById(R.id.ListViewColors);

		m_LV_Colors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a_AV_Parent, View a_V_Item, int a_I_Position, long a_L_Id) {
				
				// Only the first row counts as the default theme. The flag is saved under
				// DefaultTheme so it survives restarts, and updateColors uses it to pick the
				// header text color.
				Common.isDefaultTheme = a_I_Position == 0;
				Common.mSharedPreferences.edit().putBoolean("DefaultTheme", Common.isDefaultTheme).apply();
				
				a_V_Item.findViewById(R.id.radioButtonDefault).setTag(a_I_Position);

				// The id is read before the list is reloaded, so the tapped position still names
				// the row the user chose. The colors below are then read at the same position in
				// the reloaded list, which relies on getColorsList keeping its row order.
				mApp.getDBAccessHelper().dbColors.updateDefault(Integer.parseInt(m_L_ListColors.get(a_I_Position).get("id")));
				m_L_ListColors = mApp.getDBAccessHelper().dbColors.getColorsList();

				// Each column holds an ARGB color as a decimal int string; for example "-1" parses
				// to 0xFFFFFFFF, opaque white.
				Common.FC_BACKGROUND_COLOR = Integer.parseInt(m_L_ListColors.get(a_I_Position).get("column_background"));
				Common.FC_PRIMARY_COLOR = Integer.parseInt(m_L_ListColors.get(a_I_Position).get("column_primary"));
				Common.FC_SECONDARY_COLOR = Integer.parseInt(m_L_ListColors.get(a_I_Position).get("column_secondary"));
				Common.FC_DETAIL_COLOR = Integer.parseInt(m_L_ListColors.get(a_I_Position).get("column_detail"));

				m_adapter.selectedPosition1 = a_I_Position;
				// The old adapter is emptied and a new one is built over the reloaded list, so the
				// rows redraw with the new default.
				m_adapter.clear();
				m_adapter = new LazyAdapterColors(m_CNT_Context, m_L_ListColors);
				if (m_L_ListColors != null) {
					m_LV_Colors.setAdapter(m_adapter);
				}
				m_adapter.notifyDataSetChanged();
				// Reapplies the title bar with the same arguments as onCreateView, after the
				// static colors have changed.
				mApp.updateSherlockTop(false, getResources().getString(R.string.title_settings), "");

				// Repaints this screen's views and the main menu from the colors just set.
				updateColors();
            }
        });
		// This runs after the listener is set but before any click can arrive. A null list leaves
		// the list view without an adapter or a fitted height.
		m_L_ListColors = mApp.getDBAccessHelper().dbColors.getColorsList();

		if (m_L_ListColors != null) {
			m_adapter = new LazyAdapterColors(m_CNT_Context, m_L_ListColors);
			m_LV_Colors.setAdapter(m_adapter);

			// Size the list to show every color row without scrolling
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_LV_Colors.getLayoutParams();
			// The cast applies to the whole product, so a density of 2.75 is kept. With density
			// 2.0 and five rows, the height is 2 * 80 * 5 = 800 px, enough to show every row.
			params.height = (int) (Common.g_fDensity * 80 * m_L_ListColors.size());
			m_LV_Colors.setLayoutParams(params);
		}


		ToggleButton m_sw_shake = (ToggleButton) l_RL_Settings.findViewById(R.id.pickup1);
		// Starts from the in-memory flag. Each change writes the shake preference and the static
		// flag together, so the two stay in step.
		m_sw_shake.setChecked(Common.m_b_shake);
		m_sw_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Common.mSharedPreferences.edit().putBoolean("shake", isChecked).apply();
				Common.m_b_shake = isChecked;
	        }
	    });
		
		m_btn_SendFeedback = (Button) l_RL_Settings.findViewById(R.id.buttonFeedback);		
		// Acts only on finger release. Returning true consumes every event, so performClick is
		// called by hand to keep normal click handling.
		m_btn_SendFeedback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()){
					case MotionEvent.ACTION_UP:
						// The subject carries the user id. The body starts with blank lines for
						// the user's own text, then lists the user id, device type, OS, make,
						// model and the app release name and code. Each part goes through
						// Uri.encode so spaces and newlines survive in the URI.
						Uri uri = Uri.parse("mailto:support@feedback.example?subject=" + Uri.encode("Trebel Feedback (userID: " + Common.g_ST_UserCarmenID) + ")&body=" + Uri.encode("\n\n\n\n\nUser ID: " + Common.g_ST_UserCarmenID + "\nAndroid: " + Common.mDeviceType + "; OS:" + Common.mOperatingSystem + "; " + Common.mDeviceMake + " - " + Common.mDeviceModel + "\nRelease Version: " + Common.mAppReleaseVersionName + "\nBuild Version: " + Common.mAppReleaseVersionCode));
						// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
						// email.
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
						sendIntent.setData(uri);
						startActivity(Intent.createChooser(sendIntent, "Send Feedback to Trebel..."));

						v.performClick();
						break;
				}
				return true;
			}
		});
	
		m_btn_reset = (Button) l_RL_Settings.findViewById(R.id.buttonReset);

		m_btn_reset.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts on finger down. Returning false lets the button go on handling the event as
				// usual.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					resetColors();
				}

				return false;
			}
		});

		// The FAQ, privacy and terms buttons each open their own screen on finger release. They
		// return false so normal touch handling continues.
		buttonFAQ.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					m_CNT_Context.startActivity(new Intent(m_CNT_Context, Activity_FAQ.class));
				}
				return false;
			}
		});


		buttonPrivacy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					m_CNT_Context.startActivity(new Intent(m_CNT_Context, Activity_Privacy.class));
				}
				return false;
			}
		});


		buttonTerms.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					m_CNT_Context.startActivity(new Intent(m_CNT_Context, Activity_Terms.class));
				}
				return false;
			}
		});

		// Section titles and the first line of each item take the primary font. Second lines and
		// all buttons take the secondary font.
		tv_title_social.setTypeface(Common.FC_PRIMARY_FONT);
		tv_title_1.setTypeface(Common.FC_PRIMARY_FONT);
		tv_title_2.setTypeface(Common.FC_PRIMARY_FONT);
		tv_color_theme.setTypeface(Common.FC_PRIMARY_FONT);

		tv_social_1.setTypeface(Common.FC_PRIMARY_FONT);

		tv_feature_1_1.setTypeface(Common.FC_PRIMARY_FONT);
		tv_feature_2_1.setTypeface(Common.FC_PRIMARY_FONT);
		tv_feature_3_1.setTypeface(Common.FC_PRIMARY_FONT);
		tv_feature_3_1.setTypeface(Common.FC_PRIMARY_FONT);

		tv_social_2.setTypeface(Common.FC_SECONDARY_FONT);
		tv_feature_1_2.setTypeface(Common.FC_SECONDARY_FONT);
		tv_feature_2_2.setTypeface(Common.FC_SECONDARY_FONT);
		tv_feature_3_2.setTypeface(Common.FC_SECONDARY_FONT);
	
		m_btn_SendFeedback.setTypeface(Common.FC_SECONDARY_FONT);
		m_btn_reset.setTypeface(Common.FC_SECONDARY_FONT);

		buttonFAQ.setTypeface(Common.FC_SECONDARY_FONT);
		buttonPrivacy.setTypeface(Common.FC_SECONDARY_FONT);
		buttonTerms.setTypeface(Common.FC_SECONDARY_FONT);	
		
		// Colors are applied last, once every static view has been found.
		updateColors();

		return l_RL_Settings;
	}

	/**
	 * Makes the first theme row the default again, by the same steps as a click on row 0, and can
	 * be called from outside once onCreateView has run. The final reset button colors come from
	 * updateColors at the end.
	 */
	public static void resetColors (){
		m_btn_reset.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.FC_SECONDARY_COLOR));
		m_btn_reset.setTextColor(ContextCompat.getColor(m_CNT_Context, R.color.FC_PRIMARY_COLOR));

		Common.isDefaultTheme = true;
		Common.mSharedPreferences.edit().putBoolean("DefaultTheme", Common.isDefaultTheme).apply();

		m_btn_reset.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.FC_PRIMARY_COLOR));
		m_btn_reset.setTextColor(ContextCompat.getColor(m_CNT_Context, R.color.FC_BACKGROUND_COLOR));

		// Needs at least one row in m_L_ListColors. Row 0 is the theme that isDefaultTheme refers
		// to.
		mApp.getDBAccessHelper().dbColors.updateDefault(Integer.parseInt(m_L_ListColors.get(0).get("id")));
		m_L_ListColors = mApp.getDBAccessHelper().dbColors.getColorsList();

		Common.FC_BACKGROUND_COLOR = Integer.parseInt(m_L_ListColors.get(0).get("column_background"));
		Common.FC_PRIMARY_COLOR = Integer.parseInt(m_L_ListColors.get(0).get("column_primary"));
		Common.FC_SECONDARY_COLOR = Integer.parseInt(m_L_ListColors.get(0).get("column_secondary"));
		Common.FC_DETAIL_COLOR = Integer.parseInt(m_L_ListColors.get(0).get("column_detail"));

		m_adapter.selectedPosition1 = 0;
		m_adapter.clear();
		m_adapter = new LazyAdapterColors(m_CNT_Context, m_L_ListColors);
		if (m_L_ListColors != null) {
			m_LV_Colors.setAdapter(m_adapter);
		}
		m_adapter.notifyDataSetChanged();
		mApp.updateSherlockTop(false, m_CNT_Context.getResources().getString(R.string.title_settings), "");

		updateColors();
	}

	/**
	 * Repaints every static view from Common's color fields, so it needs onCreateView to have
	 * found them. Both branches give the headers the detail color as background, and give both
	 * buttons a secondary background with background-colored text. The branches differ only in
	 * header text, which is primary for the default theme and the background color otherwise.
	 */
	public static void updateColors (){

        if (Common.isDefaultTheme) {
            tv_title_social.setBackgroundColor(Common.FC_DETAIL_COLOR);
            tv_title_1.setBackgroundColor(Common.FC_DETAIL_COLOR);
            tv_title_2.setBackgroundColor(Common.FC_DETAIL_COLOR);
            tv_color_theme.setBackgroundColor(Common.FC_DETAIL_COLOR);

            tv_title_social.setTextColor(Common.FC_PRIMARY_COLOR);
            tv_title_1.setTextColor(Common.FC_PRIMARY_COLOR);
            tv_title_2.setTextColor(Common.FC_PRIMARY_COLOR);
            tv_color_theme.setTextColor(Common.FC_PRIMARY_COLOR);

            m_btn_SendFeedback.setBackgroundColor(Common.FC_SECONDARY_COLOR);
            m_btn_reset.setBackgroundColor(Common.FC_SECONDARY_COLOR);

            m_btn_SendFeedback.setTextColor(Common.FC_BACKGROUND_COLOR);
            m_btn_reset.setTextColor(Common.FC_BACKGROUND_COLOR);
        } else {
            tv_title_social.setBackgroundColor(Common.FC_DETAIL_COLOR);
            tv_title_1.setBackgroundColor(Common.FC_DETAIL_COLOR);
            tv_title_2.setBackgroundColor(Common.FC_DETAIL_COLOR);
            tv_color_theme.setBackgroundColor(Common.FC_DETAIL_COLOR);

            tv_title_social.setTextColor(Common.FC_BACKGROUND_COLOR);
            tv_title_1.setTextColor(Common.FC_BACKGROUND_COLOR);
            tv_title_2.setTextColor(Common.FC_BACKGROUND_COLOR);
            tv_color_theme.setTextColor(Common.FC_BACKGROUND_COLOR);

            m_btn_SendFeedback.setBackgroundColor(Common.FC_SECONDARY_COLOR);
            m_btn_reset.setBackgroundColor(Common.FC_SECONDARY_COLOR);

            m_btn_SendFeedback.setTextColor(Common.FC_BACKGROUND_COLOR);
            m_btn_reset.setTextColor(Common.FC_BACKGROUND_COLOR);
        }

			// Body text, the link buttons and the two layout panels take the primary color in both
			// themes.
			tv_social_1.setTextColor(Common.FC_PRIMARY_COLOR);

			tv_feature_1_1.setTextColor(Common.FC_PRIMARY_COLOR);
			tv_feature_2_1.setTextColor(Common.FC_PRIMARY_COLOR);
			tv_feature_3_1.setTextColor(Common.FC_PRIMARY_COLOR);
			tv_feature_3_1.setTextColor(Common.FC_PRIMARY_COLOR);

			tv_social_2.setTextColor(Common.FC_PRIMARY_COLOR);
			tv_feature_1_2.setTextColor(Common.FC_PRIMARY_COLOR);
			tv_feature_2_2.setTextColor(Common.FC_PRIMARY_COLOR);
			tv_feature_3_2.setTextColor(Common.FC_PRIMARY_COLOR);

			buttonFAQ.setTextColor(Common.FC_PRIMARY_COLOR);
			buttonPrivacy.setTextColor(Common.FC_PRIMARY_COLOR);
			buttonTerms.setTextColor(Common.FC_PRIMARY_COLOR);
			
			rl1.setBackgroundColor(Common.FC_PRIMARY_COLOR);
			rl2.setBackgroundColor(Common.FC_PRIMARY_COLOR);
		
		// Ends by calling Activity_Main.initMenu_ after this screen has been repainted.
		Activity_Main.initMenu_();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the timer, so a visit is measured from the last resume, and reports the screen
		// name to analytics.
		m_enter_time = System.currentTimeMillis();
		mApp.GoogleAnalytics_setScreenName("Settings");
	}	
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

		// Reports only when the activity stack is non-empty with 8 on top and the app is visible.
		// Checking the size first keeps peek off an empty stack.
		if (Common.iCurrentActivity.size() > 0 && Common.iCurrentActivity.peek() == 8){
			if (Common.activityVisible) {
				// Whole seconds since m_enter_time, truncated; for example 4,900 ms gives 4. A
				// visit under one second, or an unset start time, is not reported.
				int m_I_Duration = (int)((System.currentTimeMillis() - m_enter_time) / 1000);
				if (m_enter_time > 0 && m_I_Duration > 0) {
					mApp.Mixpanel_Analytics("Settings View", "None Mode", m_I_Duration);
				}
			}
		}

    }

    /**
     * Found in onCreateView and styled by the static helpers, like the fields at the top.
     */
    private static TextView	tv_social_1;
    private static TextView	tv_social_2;

	private static TextView	tv_feature_1_1;
	private static TextView	tv_feature_1_2;
	private static TextView	tv_feature_2_1;
	private static TextView	tv_feature_2_2;
	private static TextView	tv_feature_3_1;
	private static TextView	tv_feature_3_2;
}
