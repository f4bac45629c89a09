/*
 * Renders a list of genre rows from string maps read under the keys "GenreName" and "SongsCount",
 * and gives each row a tinted icon, a lock marker and a menu button. The menu button opens a popup
 * dialog placed next to the button. The popup lists actions by integer code: 5 plays the genre, 14
 * plays it ad-free and 1 adds it to a playlist. Playing joins the genre's song ids into a query
 * fragment and passes it to the playback starter. Ad-free play first compares the coin balance
 * against count times price, then fills Common.AdFreeSongList. Colours, fonts, density, coin
 * balance and the ad-free flag are shared static state on Common, and the context must be a
 * FragmentActivity for the popup and the playlist action to work.
 */
package com.quaranix.trebel.utils.listadapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.ChoosePlaylist;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * List adapter that shows genres, each row with its own context menu
 * (play, play ad-free, add to playlist).
 */
public class LazyAdapterPlaylistsGenres_List extends ArrayAdapter<HashMap<String,String>>  implements LoadMoreListView.LoadMoreListAdapter, Common.Defs{

	/**
	 * Holds the caller's list itself; getCount and getView read it directly, so a null list fails
	 * on first use.
	 */
	List<HashMap<String, String>> myList = null;
	
	
	/**
	 * Cast to Activity in showMenuDialog and to FragmentActivity for the add-to-playlist action,
	 * so it must be a FragmentActivity for those paths.
	 */
	public Context m_CNT_Context;
	/**
	 * Application object cast to Common; supplies the database helper, playback starter, colour
	 * filter and fragment navigation.
	 */
	private Common mApp;
	
	
	public static final int ADD_MORE_SONGS  = 			21;
	private static final int DELETE_PLAYLIST 		= 	17;
	@SuppressWarnings("unused")
	private static final int RENAME_PLAYLIST 		= 	19;
	
	/**
	 * Inflates one row layout and caches its child views so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
        public final View root;
        public final LinearLayout ll;
        public final TextView line1;
        public final TextView line2;
        public final ImageView icon;
        public final ImageView menu;
        public final TextView duration;
        public final ImageView lock;
        
        private ViewHolder(ViewGroup parent) {
            root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.track_list_item_common, parent, false);
            // Tagging the root with its holder is what lets get() recover the holder from a
            // recycled convertView.
            root.setTag(ViewHolder.this);
            
            this.ll = (LinearLayout) root.findViewById(R.id.ll);
            this.line1 = (TextView) root.findViewById(R.id.line1);
            this.line2 = (TextView) root.findViewById(R.id.line2);
            this.icon = (ImageView) root.findViewById(R.id.icon);
        	this.menu = (ImageView) root.findViewById(R.id.imageButtonMenu);
            this.duration = (TextView) root.findViewById(R.id.duration);
            this.lock = (ImageView) root.findViewById(R.id.lock);
            
        }
        
        /**
         * A recycled view is assumed to come from this holder; any other convertView would fail
         * the cast or return a null tag.
         */
        public static ViewHolder get(View convertView,  ViewGroup parent) {
        	return convertView == null ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();
        }
        
	}
	

	public LazyAdapterPlaylistsGenres_List(Context context, List<HashMap<String, String>> objects) 
	{
		// Resource id 0 is passed because getView inflates its own layout through ViewHolder.
		super(context,0,objects);
		
		myList = objects;
		this.m_CNT_Context = context;
		
		// Get a refrence to the application class object
		mApp 			= (Common) m_CNT_Context.getApplicationContext();
		
		
	}

	
	@Override
	public int getCount() {
		return myList.size();
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
		
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return false;
	}
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh = ViewHolder.get(convertView, parent);
		
    	final  HashMap<String, String> chartItem = myList.get(position);
		
		// Localized fallback text for genres with no usable name.
		final String mUnknownGenre 	= m_CNT_Context.getString(R.string.unknown_genre);
		
		// Theme colours and fonts from Common are applied on every bind, so a recycled row always
		// matches the current theme.
		vh.line1.setTextColor(Common.FC_PRIMARY_COLOR);
		vh.line2.setTextColor(Common.FC_PRIMARY_COLOR);
		vh.icon.setBackgroundResource(R.drawable.t_ic_stub);
		vh.icon.setPadding(0, 0, 1, 0);
		vh.duration.setTextColor(Common.FC_PRIMARY_COLOR);
		vh.ll.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		
		vh.line1.setTypeface(Common.FC_PRIMARY_FONT);
		vh.line1.setTextColor(Common.FC_PRIMARY_COLOR);
		vh.line2.setTypeface(Common.FC_SECONDARY_FONT);
		vh.line2.setTextColor(Common.FC_PRIMARY_COLOR);
		vh.line1.setTypeface(Common.FC_PRIMARY_FONT);
		vh.line1.setTextColor(Common.FC_PRIMARY_COLOR);
		
		// The raw name is kept apart from the display name: the raw value decides whether the lock
		// lookup runs, the display value drives text and icon.
		String lv_GenreName =  chartItem.get("GenreName");
		
		String t_lv_GenreName = lv_GenreName;
		
		// A null name or the literal "<unknown>" shows the localized fallback, e.g. null becomes
		// the unknown_genre string.
		if (t_lv_GenreName == null 
				|| t_lv_GenreName.equals("<unknown>"))
			t_lv_GenreName = mUnknownGenre;
		
		
		vh.line1.setText(t_lv_GenreName.toUpperCase(Locale.getDefault()));
		
		
		String lv_AlbumCount = chartItem.get("SongsCount");
		vh.line2.setText(lv_AlbumCount);
		
		Drawable icon;
		
		// The first keyword found wins, so order matters: "Compilation Songs" matches "songs"
		// before "compilation" and gets the all-songs icon, and "Pop Rock" gets the rock icon
		// because "rock" is tested before "pop".
		if (t_lv_GenreName.toLowerCase().contains("album")) {
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_album);
		}
		else if (t_lv_GenreName.toLowerCase().contains("classical")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_classical);
		}
		else if (t_lv_GenreName.toLowerCase().contains("folk")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_folk);
		}
		else if (t_lv_GenreName.toLowerCase(Locale.ROOT).contains("instrumental")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_instrumental);
		}
		else if (t_lv_GenreName.toLowerCase().contains("race")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_race);
		}
		else if (t_lv_GenreName.toLowerCase().contains("stylist")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_stylist);
		}
		else if (t_lv_GenreName.toLowerCase().contains("songs")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_all_songs);
		}
		else if (t_lv_GenreName.toLowerCase().contains("compilation")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_compilation);
		}
		else if (t_lv_GenreName.toLowerCase().contains("jazz")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_jazz);
		}
		else if (t_lv_GenreName.toLowerCase().contains("reggae")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_reggae);
		}
		else if (t_lv_GenreName.toLowerCase().contains("throwback")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_throwback);
		}
		else if (t_lv_GenreName.toLowerCase().contains("alternative")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_alternative);
		}
		else if (t_lv_GenreName.toLowerCase().contains("country")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_country);
		}
		else if (t_lv_GenreName.toLowerCase().contains("heartbreak")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_heartbreak);
		}
		else if (t_lv_GenreName.toLowerCase().contains("latin")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_latin);
		}
		else if (t_lv_GenreName.toLowerCase().contains("rock")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_rock);
		}
		else if (t_lv_GenreName.toLowerCase().contains("trance")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_trance);
		}
		else if (t_lv_GenreName.toLowerCase().contains("blues")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_blues);
		}
		else if (t_lv_GenreName.toLowerCase().contains("dance")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_dance);
		}
		else if (t_lv_GenreName.toLowerCase().contains("hip hop")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_hip_hop);
		}
		else if (t_lv_GenreName.toLowerCase().contains("library")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_library);
		}
		else if (t_lv_GenreName.toLowerCase().contains("romance")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_romance);
		}
		else if (t_lv_GenreName.toLowerCase().contains("unlimited")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_unlimited);
		}
		else if (t_lv_GenreName.toLowerCase().contains("cardio")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_cardio);
		}
		else if (t_lv_GenreName.toLowerCase().contains("data based")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_data_based);
		}
		else if (t_lv_GenreName.toLowerCase().contains("holiday")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_holiday);
		}
		else if (t_lv_GenreName.toLowerCase().contains("newage")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_newage);
		}
		else if (t_lv_GenreName.toLowerCase().contains("soundtrack")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_soundtrack);
		}
		else if (t_lv_GenreName.toLowerCase().contains("weights")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_weights);
		}
		else if (t_lv_GenreName.toLowerCase().contains("chill")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_chill);
		}
		else if (t_lv_GenreName.toLowerCase().contains("drum")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_drum_and_bass);
		}
		else if (t_lv_GenreName.toLowerCase().contains("house")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_house);
		}
		else if (t_lv_GenreName.toLowerCase().contains("pop")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_pop);
		}
		else if (t_lv_GenreName.toLowerCase().contains("spoken")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_spoken_word);
		}
		else if (t_lv_GenreName.toLowerCase().contains("workout")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_workout);
		}
		else if (t_lv_GenreName.toLowerCase().contains("christian")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_christian);
		}
		else if (t_lv_GenreName.toLowerCase().contains("electronic")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_electronic);
		}
		else if (t_lv_GenreName.toLowerCase(Locale.ROOT).contains("inspirational")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_inspirational);
		}
		else if (t_lv_GenreName.toLowerCase().contains("pregame")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_pregame);
		}
		else if (t_lv_GenreName.toLowerCase().contains("study")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_study);
		}
		else if (t_lv_GenreName.toLowerCase().contains("world")){
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_world);
		}
		else {
			// Names with none of the keywords get the generic genre icon.
			icon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_gn_genre);
		}
		
        int color = Common.FC_SECONDARY_COLOR;
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same resource.
        icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        vh.icon.setBackground(icon);
        
        // Converts 24 dp to pixels; with a density of 2.0 the icon becomes 48 by 48 px.
        vh.icon.getLayoutParams().height = (int) (24 *Common.g_fDensity);
		vh.icon.getLayoutParams().width = (int) (24 *Common.g_fDensity);
		vh.icon.requestLayout();

		// The overflow icon takes the primary colour through the application's colour filter.
		Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_ab_menu);
		myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
		vh.menu.setImageDrawable(myIcon);

		// The popup opens on ACTION_DOWN rather than on click, and returning false leaves the
		// event to the view's normal handling.
		vh.menu.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Stops the list from taking the gesture over as a scroll once the finger lands on
				// the menu button.
				v.getParent().requestDisallowInterceptTouchEvent(true);

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN: 
					
					hideSoftKeyBoardOnTabClicked(v);
					
					// Passes the raw map value, which can be null, not the display name with its
					// fallback.
					showMenuDialog(vh.menu,chartItem.get("GenreName"));
					
					break;
					
				case MotionEvent.ACTION_UP:
					
					// Calls performClick on release so click handling and accessibility still see
					// a click.
					v.performClick();
					
					
					break;

				default: 
					break;
				}

				return false;
			}
		});

		vh.menu.setVisibility(View.VISIBLE);
		
		// Expand menu button clickable area
		final View parent1 = (View)vh.menu.getParent();
		// Posted so the hit rect is read after layout, when the parent has real bounds.
		parent1.post( new Runnable() {
		    public void run() {
		        final Rect bounds = new Rect();
		        parent1.getHitRect(bounds);
		        // Builds a square at the right end of the parent as tall as the parent: for a hit
		        // rect of top 100, bottom 160, right 1080, the rect becomes left 1020, top 0,
		        // right 1080, bottom 60.
		        bounds.bottom -= bounds.top; 
		        bounds.left = bounds.right - bounds.bottom; 
		        bounds.top = 0; 
		        parent1.setTouchDelegate( new TouchDelegate( bounds , vh.menu)); 
		    }
		});

		
		// INVISIBLE hides the duration but keeps its space, so row layout stays stable.
		vh.duration.setVisibility(View.INVISIBLE);
		
		// A null raw name skips the database and counts as zero; otherwise ret[0] is the number of
		// ids found for the genre, and any positive count shows the lock.
		long [] ret = lv_GenreName == null ? new long[] {0} : haveLockedSong(lv_GenreName);
		
		if(ret[0] > 0){
			//found locked song
			vh.lock.setVisibility(View.VISIBLE);
		}else
			vh.lock.setVisibility(View.GONE);
		return vh.root;
	}
private void hideSoftKeyBoardOnTabClicked(View v)
{
    // Needs both a view and a context; the view supplies the window token the keyboard is hidden
    // from.
    if (v != null && m_CNT_Context!= null)
	{
		InputMethodManager imm = (InputMethodManager)m_CNT_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
    // Show the context menu.
    @SuppressWarnings("deprecation")
	void showMenuDialog(ImageView iv,String a_GenreName) {
    	
    	// The popup layout has two pointer images, one above and one below the list; only one is
    	// shown, facing the button.
    	View viewList = View.inflate(m_CNT_Context, R.layout.dialog_2, null);
    	
    	ImageView pntikUp = (ImageView)viewList.findViewById(R.id.imageView1);
    	pntikUp.setColorFilter(Common.FC_SECONDARY_COLOR);
    	ImageView pntikDown = (ImageView)viewList.findViewById(R.id.imageView2);
    	pntikDown.setColorFilter(Common.FC_SECONDARY_COLOR);
    	
		viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));
		
		 // A titleless dialog with a transparent window background, so only the inflated layout is
		 // visible.
		 final Dialog dialogMarketList = new Dialog(m_CNT_Context);


		 dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialogMarketList.setContentView(viewList);
		 dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 
		// Screen size is read through the Activity's window manager; this cast requires an
		// Activity context.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) m_CNT_Context).getWindowManager().getDefaultDisplay()
		        .getMetrics(displaymetrics);
		 
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		 
		int[] a = {0, 0};
		// Screen position of the menu button, used to choose whether the popup opens above or
		// below it.
		iv.getLocationOnScreen(a); //a[0] will contain x, a[1] will contain y

		WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
		// The popup spans the full width, so only its vertical offset depends on the button.
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.x = 0;
		
		
		// change the location of the popup as per location of menu item
		if(a[1] < height/2)
		{
			// Button in the top half: the popup is anchored from the top with the up pointer. With
			// height 1920, density 3, button y 400 and height 48, y = 400 - 60 + 24 = 364.
			pntikUp.setVisibility(View.VISIBLE);
			pntikDown.setVisibility(View.INVISIBLE);
			wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			wmlp.y = (int)((a[1] - (20*Common.g_fDensity) + iv.getHeight()/2));
		}else
		{
			// Button in the bottom half: y is measured from the screen bottom. With button y 1500
			// and the same numbers, y = 1920 - (1500 + 60 - 24) = 384.
			pntikUp.setVisibility(View.INVISIBLE);
			pntikDown.setVisibility(View.VISIBLE);
			wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			wmlp.y = (int)(height - (a[1] + 20*Common.g_fDensity - iv.getHeight()/2));
		}
		
        // The dialog is shown before its list is filled; the adapter and click listener are
        // attached right after.
        dialogMarketList.show();  

		final ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
		lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
				
		// myItems maps a clicked position to an action code. The adapter takes its labels from a
		// second call with the same genre, so positions match as long as both calls return the
		// same codes.
		final List<Integer> myItems = MyMenuDialogItems(a_GenreName);
		final ArrayAdapter<String> adapter  = new DialogBoxAdapter(m_CNT_Context, R.layout.topic_row, R.id.childname, MyMenuDialogItems(a_GenreName),Common.FC_SECONDARY_COLOR);
		lvForDialog.setAdapter(adapter);
		lvForDialog.setOnItemClickListener(
        		new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
						
						// The popup closes before the chosen action runs, so any dialog or screen
						// it opens appears alone.
						dialogMarketList.dismiss();
						
						switch (myItems.get(position)) {
						// play ad-free
						case 14:{
								play_adfree_clicked(a_GenreName);
						}
						break;
						
						// add to playlist
						case 1:{
							// Open add to playlist dialogue
							// load the available playlists
							Intent intent = new Intent();
							intent.setClass(m_CNT_Context, ChoosePlaylist.class);
							
				             // Tells ChoosePlaylist that the source is a genre and which one;
				             // request code 1 returns the result to the hosting activity.
				             intent.putExtra("ChooseFrom", "genre");
				             intent.putExtra("GenreName", a_GenreName);
				             
				             ((FragmentActivity) m_CNT_Context).
								        startActivityForResult(intent, 1);
							
						}
						break;
						
						// play selection
						case 5:{
							play_selection(a_GenreName);
						}
						break;
				
						default:	
				    		break;
						}
					}
				});
		
	}

    /**
     * Turns the action codes into localized labels in the order given; codes other than 5, 14 and
     * 1 add no row.
     */
    class DialogBoxAdapter extends  ArrayAdapter<String> {
    	int m_color;
    	public DialogBoxAdapter(Context context, int resource, int textViewResourceId,final List<Integer> a_items,int a_color) {
    		// No list goes to the superclass; the constructor fills the adapter through add().
    		super(context, resource, textViewResourceId);

    		m_color = a_color;
    		for (int i = 0; i < a_items.size(); ++i) {

    			switch (a_items.get(i)) {
    			
    			// play selection
    			case 5:{
    				add(m_CNT_Context.getString(R.string.play_selection));
    			}
    			break;
    			
    			// play ad-free
    			case 14:{
    				add(m_CNT_Context.getString(R.string.play_ad_free));
    			}
    			break;
    			
    			// add to playlist
    			case 1:{
    				add(m_CNT_Context.getString(R.string.add_to_playlist));
    			}
    			break;
    			
    			default:	
    	    		break;
    			}
    		}
    	}

    	@Override
    	public View getView(final int position, View convertView, final ViewGroup parent) {
    		// Reuses the cached row views in the same way as the genre list.
    		final DialogViewHolder vh = DialogViewHolder.get(convertView, parent);
    		final String chartItem = getItem(position);
    				
    		vh.title.setTypeface(Common.FC_PRIMARY_FONT);
    		// Label text uses the background colour so it contrasts with the row filled with
    		// m_color.
    		vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);
    		vh.title.setText(chartItem);
    		vh.root.setBackgroundColor(m_color);
    		
    		return vh.root;
    	}
    }

	/**
	 * The order is always play first, then ad-free if present, then add to playlist. With three
	 * ids and ad-free mode off the result is [5, 14, 1]; with no ids it is [5, 1].
	 */
	public List<Integer> MyMenuDialogItems(String a_genreName) {
		final List<Integer> menu = new ArrayList<Integer>();

		
		// Add play selection to the list by default
		menu.add(5);
		
		// Add play ad-free to the list if the genre contains non-owned songs
		// and we dont already have ad-free mode flag set.
		long [] ret = haveLockedSong(a_genreName);
		// Ad-free is offered only when the lookup finds ids and Common.g_adFreeMode is off.
		if(ret[0] > 0 && !Common.g_adFreeMode){
			menu.add(14);
		}
		
		// push add to playlist and continue
		menu.add(1);
		
		return menu;
		
	}

	/**
	 * Packs the result as [n, id1 .. idn, n * g_ownSongCharge]. Ids {7, 9} with a charge of 10
	 * give [2, 7, 9, 20]; no ids gives [0, 0].
	 */
	private long[] haveLockedSong(String a_genreName) {
		
		int cost = 0;
		
		long [] track_ids = mApp.getDBAccessHelper().dbTrack.getGenresSongsFCIDs(a_genreName);
		
		int count = track_ids.length;
		
		if(track_ids.length > 0)
			cost = Common.g_ownSongCharge*track_ids.length;
		
		// Two slots beyond the ids, one for the count and one for the cost.
		long [] ret = new long[track_ids.length+2];
		
		ret[0] = track_ids.length; 
		
		for(int i = 1; i < (track_ids.length +1); i++)
			ret[i] = track_ids[i-1];
		
		ret[track_ids.length+1] = cost;
		
		return ret;
	}

    private void play_selection(String a_genreName){
        
    	// A null or empty result starts nothing, and the shuffle flag is left as it is.
    	long [] list = mApp.getDBAccessHelper().getAllSongsByGenre(a_genreName);
    	
    	if(list != null && list.length > 0){
    		
    		String song_list = "";
    		// Joins ids as "7, 9, ", trims the last two characters to "7, 9", then wraps them as "
    		// AND  Lib._id IN (7, 9) " for initPlayback.
    		for(int i = 0; i < list.length; i++)
    			song_list += list[i] + ", ";
    		
    		song_list = song_list.substring(0, song_list.length()-2);
    		song_list = " AND  Lib._id IN (" + song_list + ") ";
    		
    		mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, song_list.toString(), 0, 0, true, false);
    		
    		// Clears the shuffle flag once playback has started.
    		Common.sufflePlaySelected = false;
    	}
    }

    private void play_adfree_clicked(String a_GenreName) {
		
        // Find locked songs
        long [] ret = haveLockedSong(a_GenreName);
    	long count = ret[0];
        // Total price is count times the per-song ad-free price, e.g. 4 songs at 5 coins cost 20.
        long cost = (int) count * Common.g_AdFreePlayCost;

        // setCancelable(false) means only the dialog's buttons close it.
        AlertDialog.Builder alert = new QustomDialogBuilder(m_CNT_Context).setCancelable(false);	
        
        
		// A balance equal to the price is enough; otherwise the purchase prompt is shown instead.
		if(Common.g_i_coins_spend >= cost){
			alert.setTitle(m_CNT_Context.getResources().getString(R.string.play_adfree));
	    	alert.setMessage(m_CNT_Context.getResources().getString(R.string.play_adfree_message,Common.g_AdFreePlayCost,(long)(Common.g_AdFreePlayCost*count)));
	    	alert.setPositiveButton(m_CNT_Context.getResources().getString(R.string.play_adfree), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		
				// Fill in the ad-free songs list
				for(int i = 1; i < ret.length -1; i++){
					long idx = ret[i];
					InfoTrack1 m_TrackInfo = mApp.getDBAccessHelper().dbTrack.getProductFCID(idx+"");
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("playlist_type","0");
					map.put("playlist_name",a_GenreName + "");
					map.put("track_id",m_TrackInfo.trackId + "");
					map.put("media_id",m_TrackInfo.media_id + "");
					map.put("played","0");
					Common.AdFreeSongList.add(map);
				}
					play_selection(a_GenreName);

	    		}}); 
	    	
			alert.setNegativeButton(m_CNT_Context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else{
			
			
			alert.setTitle(m_CNT_Context.getResources().getString(R.string.play_adfree));
	    	alert.setMessage(m_CNT_Context.getResources().getString(R.string.play_adfree_no_coins,
	    			                                Common.g_i_coins_spend ,(long)((Common.g_AdFreePlayCost*count) - Common.g_i_coins_spend)));
	    	alert.setPositiveButton(m_CNT_Context.getResources().getString(R.string.title_purchase), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		
	    		// Clears Common.mustShowAlert, then opens the purchase screen and sets the top bar
	    		// title to match.
	    		Common.mustShowAlert = false;
	    	    
	    		mApp.addFragment("com.quaranix.trebel.Activity_Purchase", 6, null);
	    		mApp.updateSherlockTop(true,m_CNT_Context.getResources().getString(R.string.title_purchase),"");
				
	    	
	    	}}); 
	    	
			alert.setNegativeButton(m_CNT_Context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}

		alert.show();
	}

	
	/**
	 * Same holder pattern as ViewHolder, for the popup's topic_row rows.
	 */
	private static class DialogViewHolder {
        public final View root;
        public final TextView title;
        
        private DialogViewHolder(ViewGroup parent) {
        	
            root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.topic_row, parent, false);
            root.setTag(DialogViewHolder.this);
            title = (TextView) root.findViewById(R.id.childname);
        }
        
        public static DialogViewHolder get(View convertView,  ViewGroup parent) {
        	return convertView == null ? new DialogViewHolder(parent) : (DialogViewHolder) convertView.getTag();
        }
        
    }



	
}
