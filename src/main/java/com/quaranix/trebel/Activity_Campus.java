/*
 * Shows a searchable, paged list of campuses loaded from the server and lets the user pick one.
 * onCreateView builds the toolbar, search box and list, then loadList starts CampusChartInitAsync,
 * which queues a Volley request whose parsed response is appended to m_L_ListCampus before
 * updateUI rebinds the adapter. Scrolling to the end runs CampusChartListContinuesAsync against
 * m_String_nextURL. The query, next URL, list view, adapter and context are static fields, so
 * every instance of the fragment shares them. Tapping a row writes the choice into Common and then
 * into either the profile screens or the friends filter, depending on the "openedFrom" argument,
 * and pops the fragment.
 */
package com.quaranix.trebel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.listadapters.LazyAdapterCampus_List;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Activity_Campus extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	public static SearchView searchView;
	/**
	 * Current search text, shared by all instances; an empty value asks the server for the
	 * unfiltered list and also keeps paging enabled.
	 */
	static String m_String_CampusQuery = "";
    public static LoadMoreListView m_LV_CampusList;
    /**
     * Backing list handed to every adapter built in this class, so rebinding never copies rows;
     * pages are appended to it and it is cleared whenever the search is reset or submitted.
     */
    private List<HashMap<String,String>> m_L_ListCampus = new ArrayList<HashMap<String,String>>();
    public static LazyAdapterCampus_List m_LV_CampusListAdapter;
    private static Context m_CNT_Context;
    /**
     * URL of the next page, read only by the load-more task; while it is empty that task removes
     * the load-more listener instead of fetching.
     */
    public static String m_String_nextURL ="";
    public static int g_i_position = 0;
    
    Common mApp;

    LinearLayout toolbar;
    ImageView btn_back;
    TextView txt_title;

    @Override
    public void setArguments(Bundle a_B_SavedInstanceState) {
        super.setArguments(a_B_SavedInstanceState);
    }
   
    /**
     * Value of the "openedFrom" argument: "signup" keeps the action bar hidden on back, "profile"
     * routes a pick to the profile screens, and any other value routes it to the friends filter.
     */
    String fragmentOpenedFrom = "";

    @Override
    public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
    	// Cached in a static field because the async tasks and Volley callbacks use it to reach
    	// the UI thread, show dialogs and build adapters.
    	m_CNT_Context = this.getActivity();
    	mApp = ((Common) m_CNT_Context.getApplicationContext());

    	setHasOptionsMenu(true);
    	Bundle aBundle = getArguments();
        if (aBundle != null) {
            fragmentOpenedFrom = aBundle.getString("openedFrom");
        }

        RelativeLayout mRelateiveLayout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.campus, a_VG_Container, false);

        mRelateiveLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // consume touches so they don't reach the views underneath
                return true;
            }
        });

        toolbar = (LinearLayout) mRelateiveLayout.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Common.FC_PRIMARY_COLOR);

        btn_back = (ImageView) mRelateiveLayout.findViewById(R.id.imageButtonBack);
        Drawable back_stubIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_ab_back);
        back_stubIcon.setColorFilter(mApp.getColorFilter(Common.FC_DETAIL_COLOR));
        btn_back.setImageDrawable(back_stubIcon);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host's action bar is reached through Activity_Main's static context and
                // shown again on back, except when the screen was opened during signup.
                if (!fragmentOpenedFrom.equalsIgnoreCase("signup")) {
                    ActionBar ab = ((AppCompatActivity) Activity_Main.m_CNT_Context).getSupportActionBar();
                    if (ab != null) {
                        ab.show();
                    }
                }
                getFragmentManager().popBackStack();
            }
        });

        txt_title = (TextView) mRelateiveLayout.findViewById(R.id.buttonMiddle);
        txt_title.setTextColor(Common.FC_DETAIL_COLOR);
        txt_title.setText(getResources().getString(R.string.title_campus));
    	
    	searchView = (SearchView) mRelateiveLayout.findViewById(R.id.search);
        searchView.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(true);
        // SearchView offers no getter for its inner close button, so it is looked up by the
        // framework's resource name; getIdentifier returns 0 when no such id exists.
        int searchIconCloseId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView searchCloseIcon = (ImageView) searchView.findViewById(searchIconCloseId);
        // The cast assumes the close resource is a bitmap drawable; it is scaled to 24 by 24
        // pixels before being set.
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_close)).getBitmap();
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 24, 24, true));
        searchCloseIcon.setImageDrawable(d);
        searchCloseIcon.setColorFilter(Common.FC_PRIMARY_COLOR);

        int searchIconId = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
        Drawable myIcon1 = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_action_search);
        searchIcon.setImageDrawable(myIcon1);
        searchIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
        // The inner text field is found by the same name lookup so its size and alignment can be
        // set directly.
        AutoCompleteTextView search_text = (AutoCompleteTextView)searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
        search_text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        searchView.setQueryHint("Search campus, school, university");
        // Starts expanded, so the text field is visible without tapping the search icon.
        searchView.setIconified(false);
        searchView.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
        
        m_LV_CampusList = (LoadMoreListView)mRelateiveLayout.findViewById(R.id.list_campus);
        m_LV_CampusList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        // Three identical grey stops make the gradient a flat grey line, drawn one pixel high by
        // the next calls.
        int[] colors = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};
        m_LV_CampusList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
        m_LV_CampusList.setDividerHeight(1);
        m_LV_CampusList.invalidate();
        m_LV_CampusList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> a_AV_Parent, View a_V_Item, int a_i_Position, long a_L_ID) {
				// Focus is dropped first so the keyboard closes whether or not a selection
				// follows.
				searchView.clearFocus();
				if(Common.internetON())
				{
					// Guards against a tap landing on a row index beyond the list, for example
					// while it was just cleared by a new search.
					if(m_L_ListCampus != null && m_L_ListCampus.size() > a_i_Position)
					{
								
                        // The alias is preferred and the name is used only when the alias is
                        // empty; for alias "" and name "X" the stored campus becomes "X".
                        Common.g_ST_Campus = m_L_ListCampus.get(a_i_Position).get("alias");

                        if (Common.g_ST_Campus.isEmpty()){
                            Common.g_ST_Campus = m_L_ListCampus.get(a_i_Position).get("name");
                        }
						// The id is stored even when this row is later replaced by the city in the
						// profile branch.
						Common.g_ST_Campus_id = m_L_ListCampus.get(a_i_Position).get("id");

                        String campus = Common.g_ST_Campus;
                        // Profile path: "none" in any case becomes Common.mCity when that is set,
                        // an empty value becomes "NONE", and a "none" result blanks the profile
                        // label while any other value is shown upper-cased.
                        if (fragmentOpenedFrom.equalsIgnoreCase("profile")) {

                            ActionBar ab = ((AppCompatActivity) Activity_Main.m_CNT_Context).getSupportActionBar();
                            if (ab != null) {
                                ab.show();
                            }

                            if (Common.mCity != null && campus.equalsIgnoreCase("none")) {
                                campus = Common.mCity;
                            }

                            if (campus.isEmpty()) {
                                campus = "NONE";
                            }

                            // With alias and name both empty the value is "NONE", so the profile
                            // label is cleared yet "NONE" is still saved below.
                            if (campus.equalsIgnoreCase("none")) {
                                Activity_Profile.l_TV_lblGroup.setText("");
                            } else {
                                Activity_Profile.l_TV_lblGroup.setText(campus.toUpperCase(Locale.getDefault()));
                            }

                            Activity_Settings_Profile.l_TV_lblCampus.setText(campus);
                            Activity_Profile.sendData();

                            // The same value goes to shared preferences under "Group", to the
                            // Common fields and to the user table's "group_" column, so they stay
                            // in step.
                            Common.mSharedPreferences.edit().putString("Group", campus).apply();
                            Common.g_ST_UserGroup = campus;
                            Common.g_ST_Campus = Common.g_ST_UserGroup;
                            mApp.getDBAccessHelper().dbUser.updateUserInfo("group_", campus);


                        } else {

                            ActionBar ab = ((AppCompatActivity) Activity_Main.m_CNT_Context).getSupportActionBar();
                            if (ab != null) {
                                ab.show();
                            }

                            // Friends path: the campus becomes the "campus" filter value and the
                            // friends list is reloaded with it.
                            Activity_Tab_Friends.m_filter.put("campus", Common.g_ST_Campus);
                            Activity_Tab_Friends.m_tvCampusFilter.setText(Common.g_ST_Campus);
                            Activity_Tab_Friends.loadList();
                        }

					    // The screen closes only after a valid pick; with no internet the warning
					    // is shown and the screen stays.
					    getFragmentManager().popBackStack();
					}
				}
				else
				{
					mApp.NoInternetWarning();
				}
			}
        });
        // Bound first to the still empty list; loadList fills it asynchronously.
        m_LV_CampusListAdapter = new LazyAdapterCampus_List(m_CNT_Context,R.layout.topic_row_list,0,m_L_ListCampus);
        m_LV_CampusList.setShadowVisible(false);
        m_LV_CampusList.setAdapter(m_LV_CampusListAdapter);
        m_LV_CampusListAdapter.notifyDataSetChanged();
        loadList();
        
    	
        return mRelateiveLayout;
    }
	/**
	 * Shows the progress dialog, installs the load-more listener, then starts the first-page task;
	 * the page number passed in is ignored by that task's doInBackground.
	 */
	public void loadList() {

        mApp.customizeProgressDialog((Activity)m_CNT_Context);

		m_LV_CampusList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener(){

            @Override
            public void onLoadMore() {
            	new CampusChartListContinuesAsync().execute();
            }
 
        });
		new CampusChartInitAsync().execute(Activity_Tab_Store.m_int_TopSongsPageLoadNumber);
		
	
	}

    /**
     * doInBackground only builds and queues the request and returns null at once, so onPostExecute
     * runs before the response arrives; the dialog is dismissed again by updateUI or by the error
     * listener.
     */
    private class CampusChartInitAsync extends AsyncTask<Integer, Void, List<HashMap<String,String>>> {

        @Override
        protected List<HashMap<String,String>> doInBackground(Integer... params)
        {
            // Without a connection nothing is queued; the dialog is dismissed and the error shown
            // from here.
            if(!Common.internetON()){

                mApp.dismissProgressDialog();
                mApp.NoInternetError(m_CNT_Context);
            }
            else {
                // A non-empty query turns paging off on the UI thread, so search results are a
                // single page.
                if (!m_String_CampusQuery.isEmpty()) {
                    ((Activity) m_CNT_Context).runOnUiThread(new Runnable() {
                        public void run() {
                            m_LV_CampusList.setOnLoadMoreListener(null);


                        }
                    });
                }
                // The request URL is built from the query and the openedFrom value, so the server
                // can answer differently per entry screen.
                String uri = Common.TrebelUrl.getCampuses(m_String_CampusQuery, fragmentOpenedFrom);
                StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Volley delivers this callback on the main thread, so the list and views
                        // can be touched directly; updateUI is still called with a null result so
                        // the dialog gets dismissed.
                        List<HashMap<String, String>> result = MediaItem.getCampus(response);
                        if (result != null)
                            m_L_ListCampus.addAll(result);
                        updateUI(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Any Volley failure, not only a lost connection, is reported through the
                        // no-internet error.
                        mApp.dismissProgressDialog();
                        mApp.NoInternetError(m_CNT_Context);

                    }
                });

                Common.mRequestQueue.add(req);
            }
			return null;
        }

        @Override
        protected void onPostExecute(List<HashMap<String,String>> chart) {
            super.onPostExecute(chart);
            mApp.dismissProgressDialog();
        }
    }

    /**
     * Fetches the page at m_String_nextURL and appends it; it is started by each load-more event.
     */
    private class CampusChartListContinuesAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                // With no next page, paging is turned off on the UI thread and nothing is fetched.
                if (m_String_nextURL.isEmpty()) {
                    ((Activity) m_CNT_Context).runOnUiThread(new Runnable() {
                        public void run() {
                            m_LV_CampusList.setOnLoadMoreListener(null);

                        }
                    });
                }
                else {
                    if (!Common.internetON()) {
                        mApp.dismissProgressDialog();
                        mApp.NoInternetError(m_CNT_Context);
                    }
                    else {
                        StringRequest req = new StringRequest(m_String_nextURL, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The first visible row and its top offset are saved because
                                // updateUI sets a new adapter, which moves the list back to the
                                // top.
                                int index_list = m_LV_CampusList.getFirstVisiblePosition();

                                View v_list = m_LV_CampusList.getChildAt(0);
                                int i = 0;
                                if (v_list != null) {
                                    //offset (top padding) of currently visible view
                                    i = v_list.getTop();
                                }

                                // New rows are appended to the shared list, so earlier pages stay
                                // in place.
                                List<HashMap<String, String>> result = MediaItem.getCampus(response);
                                if (result != null)
                                    m_L_ListCampus.addAll(result);
                                updateUI(result);
                                // Call LoadMoreListView.onLoadMoreComplete when the LoadMore task,
                                // has completed.
                                m_LV_CampusList.onLoadMoreComplete();

                                // Restores the saved position; with index 12 and top -30, row 12
                                // is placed again with 30 pixels hidden above the list edge.
                                m_LV_CampusList.setSelectionFromTop(index_list, i);

                                // Paging ends as soon as no next URL remains.
                                if (m_String_nextURL.isEmpty())
                                    m_LV_CampusList.setOnLoadMoreListener(null);

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mApp.dismissProgressDialog();
                                mApp.NoInternetError(m_CNT_Context);
                                // Completing load-more on error resets the list's loading state so
                                // the next scroll can try again.
                                m_LV_CampusList.onLoadMoreComplete();
                            }
                        });

                        Common.mRequestQueue.add(req);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            mApp.dismissProgressDialog();
            super.onPostExecute(v);
        }

        @Override
        protected void onCancelled() {
            // Cancellation must also end the load-more state, otherwise the list would stay marked
            // as loading.
            m_LV_CampusList.onLoadMoreComplete();
        }
    }

	/**
	 * A new adapter over the shared list is bound only when rows arrived; the dialog is dismissed
	 * and the bonus dialog offered on every call, including empty or null results.
	 */
	private  void updateUI(List<HashMap<String,String>> chart)
	{
	    if(chart != null && chart.size() > 0)
	    {
	        m_LV_CampusListAdapter  = new LazyAdapterCampus_List(m_CNT_Context,R.layout.topic_row_list,0,m_L_ListCampus);
	        m_LV_CampusList.setAdapter(m_LV_CampusListAdapter);
	        m_LV_CampusListAdapter.notifyDataSetChanged();
	
	    }
	    mApp.dismissProgressDialog();
        mApp.bonusDialog(m_CNT_Context);
	}

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onResume() {
		// Dropping focus on resume keeps the search field from taking focus and opening the
		// keyboard.
		searchView.clearFocus();
		super.onResume();
        mApp.GoogleAnalytics_setScreenName("Search Campus");
	}

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Closing the search resets the query and reloads the unfiltered first page; the empty-string
     * check always passes since the field was just set to "".
     */
    @Override
	public boolean onClose() {
		searchView.clearFocus();
		m_String_CampusQuery = "";
        if(m_String_CampusQuery.equals(""))
        {
        	m_L_ListCampus.clear();
            // A fresh adapter is bound to the cleared list so no stale rows show while the reload
            // runs.
            m_LV_CampusListAdapter = new LazyAdapterCampus_List(m_CNT_Context,R.layout.topic_row_list,0,m_L_ListCampus);
            m_LV_CampusList.setShadowVisible(false);
            m_LV_CampusList.setAdapter(m_LV_CampusListAdapter);
            loadList();
            
        }
		// Returning false lets SearchView carry out its own close handling as well.
		return false;
	}
	
	/** MARK: OnQueryTextListener Methods **/
	@Override
	public boolean onQueryTextChange(String a_ST_Text) {
		// Typing only records the text; a fetch runs here only when the field becomes empty, which
		// reloads the full list with paging on.
		m_String_CampusQuery = a_ST_Text;
        if(m_String_CampusQuery.equals(""))
        {
            m_L_ListCampus.clear();
            m_LV_CampusListAdapter = new LazyAdapterCampus_List(m_CNT_Context,R.layout.topic_row_list,0,m_L_ListCampus);
            m_LV_CampusList.setShadowVisible(false);
            m_LV_CampusList.setAdapter(m_LV_CampusListAdapter);
            loadList();
            
        }
		// Returning true marks the change as handled, so SearchView takes no further action on it.
		return true;
	}
	@Override
	public boolean onQueryTextSubmit(String a_ST_Text) {
		// The search uses the text stored by onQueryTextChange, not the submitted argument; both
		// match since every change is recorded.
		searchView.clearFocus();
        m_L_ListCampus.clear();
        m_LV_CampusListAdapter.notifyDataSetChanged();
		if(!m_String_CampusQuery.equals(""))
		{
	        // Started without a page number, which is fine because doInBackground never reads its
	        // parameters.
	        new CampusChartInitAsync().execute();
	    }
       
	       else
	        {
				// An empty submit behaves like closing the search: empty adapter, then the
				// unfiltered reload.
				m_LV_CampusListAdapter = new LazyAdapterCampus_List(m_CNT_Context,R.layout.topic_row_list,0,m_L_ListCampus);
	            m_LV_CampusList.setShadowVisible(false);
	            m_LV_CampusList.setAdapter(m_LV_CampusListAdapter);
	            loadList();
	            
	        }
		// Returning false leaves SearchView's default submit handling in place.
		return false;
	}
	
	/**
	 * Array adapter for plain strings whose rows all share the background colour given to the
	 * constructor, with text drawn in the app background colour.
	 */
	class DialogBoxAdapter extends ArrayAdapter<String> {	
		int m_color;
		public DialogBoxAdapter(Context context, int resource, int textViewResourceId, String[] a_items,int color) {
			super(context, resource, textViewResourceId);			
			this.m_color = color;
			// Items are added one at a time because the superclass constructor used here starts
			// with an empty list.
			for (String item : a_items) {
				add(item);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored on a recycled row, so inflation happens only when
			// convertView is null.
			Activity_Campus.ViewHolder vh = ViewHolder.get(convertView, parent);
			String chartItem = getItem(position);
			vh.title.setTypeface(Common.FC_PRIMARY_FONT);
			vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);
			vh.title.setText(chartItem);
			vh.root.setBackgroundColor(m_color);
			return vh.root;
		}
	}

	/**
	 * Row holder for the topic_row layout; it stores itself as the root view's tag so get can
	 * recover it from a recycled view.
	 */
	private static class ViewHolder {
		public final View root;
		public final TextView title;
		private ViewHolder(final ViewGroup parent) {
			root = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_row, parent, false);
			root.setTag(this);
			title = (TextView) root.findViewById(R.id.childname);
		}
		public static ViewHolder get(final View convertView, final ViewGroup parent) {
			// Assumes any non-null convertView was made by this holder; a view with another tag
			// would fail the cast.
			return (convertView == null) ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();
		}
	}
}
