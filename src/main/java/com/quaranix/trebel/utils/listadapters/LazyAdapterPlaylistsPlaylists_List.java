/*
 * Backs a list of playlists split into two sections. The constructor sorts the given playlist maps
 * by their "category" value into the shared static TrebelPlaylists and GooglePlayPlaylists lists,
 * then adds one row per playlist, with a pinned header row before the Google Play group when that
 * group has entries. getView renders header rows as styled TextViews and playlist rows through a
 * recycled ViewHolder; each row's menu icon opens a popup built by showMenuDialog from the action
 * codes that MyMenuDialogItems picks for that playlist. Choosing a code plays the playlist, starts
 * ad-free play after a coin check, or deletes, renames or adds songs through the app's database
 * helper and other activities.
 */
package com.quaranix.trebel.utils.listadapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;

import com.quaranix.trebel.Activity_Tab_Playlists;
import com.quaranix.trebel.Activity_Tab_Playlists_Create_New;
import com.quaranix.trebel.Activity_Tab_Playlists_Playlist;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.RenamePlaylist;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are SearchItem objects, each wrapping one playlist map or marking a section header; the
 * item's type drives getItemViewType, and type 1 rows are the pinned headers.
 */
public class LazyAdapterPlaylistsPlaylists_List extends ArrayAdapter<SearchItem> implements LoadMoreListView.LoadMoreListAdapter,Common.Defs{
	/**
	 * Static and shared by every instance, and cleared by each constructor call, so they hold only
	 * the split of the most recently built adapter.
	 */
	public static List<HashMap<String,String>> TrebelPlaylists = new ArrayList<HashMap<String,String>>();
	public static List<HashMap<String,String>> GooglePlayPlaylists = new ArrayList<HashMap<String,String>>();
	/**
	 * The application object cast to Common; it supplies the database helper, colour filters,
	 * fragment navigation and playback start.
	 */
	private Common mApp;
	/**
	 * Menu action codes shared by MyMenuDialogItems, DialogBoxAdapter and the click switch;
	 * RENAME_PLAYLIST also serves as the request code for the rename activity. Codes 5 (play) and
	 * 14 (play ad-free) are used as bare literals.
	 */
	private static final int RENAME_PLAYLIST = 19;
	private static final int DELETE_PLAYLIST = 17;
	public static final int ADD_MORE_SONGS = 21;
	public Context m_CNT_Context;
	/**
	 * Static, so one popup at a time across all instances. It is set when a popup is built and
	 * cleared on dismiss, on item click, or when the playlist has no menu actions.
	 */
	private static boolean isDialogVisible = false;



	/**
	 * a_Items maps must each carry a non-null "category". Example: categories "", "Chillin",
	 * google_play, google_play give rows 0 and 1 for the first two, a header at row 2, and Google
	 * Play rows 3 and 4.
	 */
	public LazyAdapterPlaylistsPlaylists_List(Context context, int textViewResourceId, List<HashMap<String,String>> a_Items){
		// Passes 0 as the text view id, so ArrayAdapter's own getView treats the whole inflated
		// row as a TextView; the header branches of getView depend on that.
		super(context, textViewResourceId, 0);
		m_CNT_Context = context;
		mApp = (Common) m_CNT_Context.getApplicationContext();
		TrebelPlaylists.clear();
		GooglePlayPlaylists.clear();
		
		for(int j=0;j<a_Items.size(); j++){
			
			// Matching ignores case and compares against the localized google_play string, so a
			// category spelled differently stays in the Trebel group.
			if(!a_Items.get(j).get("category").equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.google_play)))
				TrebelPlaylists.add(a_Items.get(j));
			
			else
				GooglePlayPlaylists.add(a_Items.get(j));
		}
		int sectionPosition=0, listPosition=0;

		// Trebel rows get no header of their own. Their text is the trebel_playlists string, which
		// getView later compares to pick the Trebel row layout.
		for(int j=0;j<TrebelPlaylists.size(); j++){
			SearchItem listHeaderItemTrebel = new SearchItem(-1,0,m_CNT_Context.getResources().getString(R.string.trebel_playlists),TrebelPlaylists.get(j));
			listHeaderItemTrebel.sectionPosition=sectionPosition;
			listHeaderItemTrebel.listPosition=listPosition++;
			add(listHeaderItemTrebel);
		}

		if(GooglePlayPlaylists.size()>0){
			// pinned section header for the Google Play playlists
			SearchItem sectionHeaderItemGooglePlay = new SearchItem(0, 1,m_CNT_Context.getResources().getString(R.string.google_play_playlists), null);
			// The header takes the current section index and then increments it, so the Google
			// Play rows after it carry section 1 while the Trebel rows keep section 0.
			sectionHeaderItemGooglePlay.sectionPosition=sectionPosition++;
			sectionHeaderItemGooglePlay.listPosition=listPosition++;
			add(sectionHeaderItemGooglePlay);
			for(int k=0;k<GooglePlayPlaylists.size(); k++){
				// Google Play rows carry the google_play_playlists text, so getView sends them to
				// its non-Trebel branch.
				SearchItem listHeaderItemGooglePlay = new SearchItem(-1,0,m_CNT_Context.getResources().getString(R.string.google_play_playlists),GooglePlayPlaylists.get(k));
				listHeaderItemGooglePlay.sectionPosition=sectionPosition;
				listHeaderItemGooglePlay.listPosition=listPosition++;
				add(listHeaderItemGooglePlay);
			}
		}
		sectionPosition++;
	}

	/**
	 * Holds the inflated playlist row and its child views, stored as the root's tag so a recycled
	 * row skips inflation and lookups.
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
		private ViewHolder(final ViewGroup parent) {
			root = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.track_list_item_common, parent, false);
			root.setTag(this);
			ll= (LinearLayout) root.findViewById(R.id.ll);
			line1 = (TextView)root.findViewById(R.id.line1);
			line2 = (TextView)root.findViewById(R.id.line2);
			icon =(ImageView)  root.findViewById(R.id.icon);
			menu =(ImageView)  root.findViewById(R.id.imageButtonMenu);
			duration = (TextView) root.findViewById(R.id.duration);
			lock=(ImageView) root.findViewById(R.id.lock);
		}
		/**
		 * Relies on a recycled view having been made by this holder; ListView hands back only
		 * views of the same item view type, so header TextViews are not passed here for playlist
		 * rows.
		 */
		public static ViewHolder get(final View view, final ViewGroup parent) {
			return view == null ? new ViewHolder(parent) : (ViewHolder) view.getTag();
		}
	}


	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View rowView;
		SearchItem item = getItem(position);

		// Type 2 rows are centred 16sp titles with a fixed height of 150 pixels.
		if (item.type == 2) {
			TextView textView = (TextView) super.getView(position, convertView, parent);
			rowView = textView;

			textView.setTag(""+position);			
			textView.setTypeface(Common.FC_SECONDARY_FONT);
			textView.setTextColor(Common.FC_PRIMARY_COLOR);
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER);
			textView.setHeight(150);
			textView.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

		} else if(item.type == 1){
			TextView textView = (TextView) super.getView(position, convertView, parent);
			rowView = textView;

			textView.setTag(""+position);			
			textView.setTypeface(Common.FC_PRIMARY_FONT);
			if(Common.isDefaultTheme){
			textView.setTextColor(Common.FC_PRIMARY_COLOR);
			}
			else{
				textView.setTextColor(Common.FC_BACKGROUND_COLOR);
			}
			textView.setTextSize(12);
			textView.setBackgroundColor(Common.FC_DETAIL_COLOR);
			textView.setPadding(70,0, 0, 0);
			textView.setHeight(30);
		}else {	

			// Styles are reset on every call because the holder may come from a recycled row that
			// was styled for a different playlist.
			if(item.text.equals(m_CNT_Context.getResources().getString(R.string.trebel_playlists))){
				final ViewHolder holder = ViewHolder.get(convertView, parent);
				final HashMap<String,String> chartItem = getItem(position).getMyItem();

				holder.line1.setTextColor(Common.FC_PRIMARY_COLOR);
				holder.line2.setTextColor(Common.FC_PRIMARY_COLOR);
				holder.icon.setBackgroundResource(R.drawable.t_ic_stub);
				holder.icon.setPadding(0, 0, 1, 0);
				holder.duration.setTextColor(Common.FC_PRIMARY_COLOR);
				holder.ll.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

				holder.line1.setTypeface(Common.FC_PRIMARY_FONT); 
				holder.line1.setTextColor(Common.FC_PRIMARY_COLOR);
				holder.line2.setTypeface(Common.FC_SECONDARY_FONT);
				holder.line2.setTextColor(Common.FC_PRIMARY_COLOR);

				holder.line1.setTypeface(Common.FC_PRIMARY_FONT);
				holder.line1.setTextColor(Common.FC_PRIMARY_COLOR);

				// The playlist stored under the downloads name is shown with the my_downloads
				// label instead.
				if(chartItem.get("name").equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.downloads)))
					holder.line1.setText(m_CNT_Context.getResources().getString(R.string.my_downloads));
				else
					holder.line1.setText(chartItem.get("name"));
				if(chartItem.get("count")!=null){
					// Until the media scan finishes, the subtitle shows a wait message in place of
					// a song count, and the menu button is hidden further down.
					if(!Common.mIsScanFinished){
						holder.line2.setTypeface(Common.FC_PRIMARY_FONT);
						holder.line2.setTextColor(Common.FC_SECONDARY_COLOR);
						holder.line2.setText("Wait. Preparing Playlist...");
					}
					else{
						if(chartItem.get("name").equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.downloads))){
							// "0", empty and the literal text "null" all count as no songs, which
							// leaves an empty subtitle; any other value must parse as an int.
							if(!chartItem.get("count").equalsIgnoreCase("0") && !chartItem.get("count").isEmpty() && !chartItem.get("count").equals("null")){
								int count=Integer.parseInt(chartItem.get("count"));
								String f=m_CNT_Context.getResources().getQuantityString(R.plurals.Nsongs, count,count);
								holder.line2.setText(f);
							}
							else{
								holder.line2.setText("");
							}
						}
						else {

							// Builds "category  |  N songs". Example: category "Study" with count
							// "12" gives "Study" plus the separator and the Nsongs plural text for
							// 12; with count "0" only "Study" is shown.
							String line2="";
							String category  = chartItem.get("category");
							if(!category.isEmpty()){
								line2=chartItem.get("category")+"  |  ";
							}
							if(!chartItem.get("count").equals("0") && !chartItem.get("count").isEmpty() && !chartItem.get("count").equals("null")){
								int count=Integer.parseInt(chartItem.get("count"));
								String f=m_CNT_Context.getResources().getQuantityString(R.plurals.Nsongs, count, count);
								
					            line2+= f;
					            holder.line2.setText(line2);
					        }
							else{
								holder.line2.setText(chartItem.get("category"));
							}
						}
					}
				}


				holder.icon.setBackgroundResource(R.drawable.t_ic_stub);
				// The trimmed category picks the icon: empty gives the downloads icon, a known
				// mood name (matched case-sensitively) gives its own icon, and anything else falls
				// back to the album icon. Each icon is tinted with the secondary colour.
				final String mood = chartItem.get("category");

				if(mood.trim().isEmpty()){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_downloads);
							if(myIcon!=null){
							myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
							}
					holder.icon.setBackground(myIcon);
				}
				else if(mood.trim().equals("Chillin")){

					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_chillin);
					if(myIcon!=null){
						myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
					}
					holder.icon.setBackground(myIcon);
				}
				else if(mood.trim().equals("Study")){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_study);
					if(myIcon!=null){
						myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
					}
					holder.icon.setBackground(myIcon);
				}
				else if(mood.trim().equals("Pregame")){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_pregame);
					if(myIcon!=null){
						myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
					}
					holder.icon.setBackground(myIcon);
				}
				else if(mood.trim().equals("Weights")){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_weights);
					if(myIcon!=null){
						myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
					}
					holder.icon.setBackground(myIcon);
				}
				else if(mood.trim().equals("Race")){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_race);
					if(myIcon!=null){
						myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
					}
					holder.icon.setBackground(myIcon);
				}
				else if(mood.trim().equals("Cardio")){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_cardio);
					if(myIcon!=null){
						myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
					}
					holder.icon.setBackground(myIcon);
				}
				else if(mood.trim().equals("Workout")){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_workout);
					if(myIcon!=null){
						myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
					}
					holder.icon.setBackground(myIcon);
				}
				else  if(mood.trim().equals("Romance")){

					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_romance);
					if(myIcon!=null){
						myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
					}
					holder.icon.setBackground(myIcon);
				}
				else if(mood.trim().equals("Heartbreak")){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_heartbreak);
					if(myIcon!=null){
						myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
					}
					holder.icon.setBackground(myIcon);
				}
				else if(mood.trim().equals("Throwback")){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_throwback);
							if(myIcon!=null){
							myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
							}
					holder.icon.setBackground(myIcon);
				}
				else  if(mood.trim().equals("Dance")){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_dance);
					if(myIcon!=null){
						myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
					}
					holder.icon.setBackground(myIcon);
				}
				else if(mood.trim().equals("Country")){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_country);
								if(myIcon!=null){
							myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
							}
					holder.icon.setBackground(myIcon);
				}
				else  if(mood.trim().equals("Electronic")){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_electronic);
					if(myIcon!=null){
							myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
							}
					holder.icon.setBackground(myIcon);
				}
				
				else  if(mood.trim().equals("Trebel")){
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_trebel);
					if(myIcon!=null){
							myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
							}
					holder.icon.setBackground(myIcon);
				}
				else{
					Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_album);
					if(myIcon!=null){
								myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
							}
					holder.icon.setBackground(myIcon);
				}
				// Sizes the icon to 24 density-independent units. Example: with g_fDensity 2.0 the
				// icon is 48 by 48 pixels.
				final float scale = Common.g_fDensity;
				holder.icon.getLayoutParams().height = (int) (24 * scale);
				holder.icon.getLayoutParams().width = (int) (24 * scale); 
				holder.icon.requestLayout();
				Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_ab_menu);
				myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
				holder.menu.setImageDrawable(myIcon);
				// The popup opens on ACTION_DOWN rather than on click. The parent is told not to
				// intercept so the list does not take the gesture as a scroll, and returning false
				// lets the touch continue to other handlers.
				holder.menu.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							hideSoftKeyBoardOnTabClicked(v);
							showMenuDialog(holder.menu,chartItem.get("name"));
							break;
						case MotionEvent.ACTION_UP:
							v.performClick();
							break;
						default:
							break;
						}
						return false;
					};

				});
				if(!Common.mIsScanFinished){
					holder.menu.setVisibility(View.GONE);
				}
				else{
					holder.menu.setVisibility(View.VISIBLE);
					// widen the menu button's touch area to a square at the right end of its parent
					final View menuParent = (View) holder.menu.getParent();
					// Posted so it runs after layout, when the parent's hit rect is known. It
					// builds a square as tall as the parent at its right edge. Example: hit rect
					// (0,100,720,244) has height 144, giving bounds (576,0,720,144) routed to the
					// menu icon.
					menuParent.post( new Runnable() {
						public void run() {
							final Rect bounds = new Rect();
							menuParent.getHitRect(bounds);
							bounds.bottom-=bounds.top;
							bounds.left=bounds.right-bounds.bottom;
							bounds.top=0;
							menuParent.setTouchDelegate( new TouchDelegate( bounds , holder.menu));
						}
					});
				}
				// Playlist rows never show a duration or lock icon, and since these views are
				// recycled they must be hidden explicitly.
				holder.duration.setVisibility(View.GONE);
				holder.lock.setVisibility(View.GONE);
				rowView = holder.root;
			}else{


				// Google Play rows share the Trebel row styling but always use the album icon,
				// ignore the scan state and always show the menu.
				final ViewHolder holder = ViewHolder.get(convertView, parent);
				final HashMap<String,String> chartItem = getItem(position).getMyItem();

				holder.line1.setTextColor(Common.FC_PRIMARY_COLOR);
				holder.line2.setTextColor(Common.FC_PRIMARY_COLOR);
				holder.icon.setBackgroundResource(R.drawable.t_ic_stub);
				holder.icon.setPadding(0, 0, 1, 0);
				holder.duration.setTextColor(Common.FC_PRIMARY_COLOR);
				holder.ll.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

				holder.line1.setTypeface(Common.FC_PRIMARY_FONT); 
				holder.line1.setTextColor(Common.FC_PRIMARY_COLOR);
				holder.line2.setTypeface(Common.FC_SECONDARY_FONT);
				holder.line2.setTextColor(Common.FC_PRIMARY_COLOR);

				holder.line1.setTypeface(Common.FC_PRIMARY_FONT);
				holder.line1.setTextColor(Common.FC_PRIMARY_COLOR);
				if(chartItem.get("name").equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.downloads)))
					holder.line1.setText(m_CNT_Context.getResources().getString(R.string.my_downloads));
				else
					holder.line1.setText(chartItem.get("name"));
				
				// With no usable count the subtitle becomes INVISIBLE rather than GONE, so the row
				// keeps its height; a recycled row is made visible again when a count exists.
				if(chartItem.get("count")!=null){
					if(!chartItem.get("count").equals("0") && !chartItem.get("count").isEmpty() && !chartItem.get("count").equals("null")){
						int count=Integer.parseInt(chartItem.get("count"));
						String f=m_CNT_Context.getResources().getQuantityString(R.plurals.Nsongs, count,count);
						holder.line2.setText(f);
						holder.line2.setVisibility(View.VISIBLE);
					}
					else{
						holder.line2.setVisibility(View.INVISIBLE);
					}}
				Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_album);
				if(myIcon!=null){
							myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
					}
				holder.icon.setBackground(myIcon);
				final float scale = Common.g_fDensity;

				holder.icon.getLayoutParams().height = (int) (24 * scale);
				holder.icon.getLayoutParams().width = (int) (24 * scale);
				holder.icon.requestLayout();

				myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_ab_menu);
				myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
				holder.menu.setImageDrawable(myIcon);
				holder.menu.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							hideSoftKeyBoardOnTabClicked(v);
							showMenuDialog(holder.menu,chartItem.get("name"));
							break;
						case MotionEvent.ACTION_UP:
							v.performClick();
							break;
						default:
							break;
						}
						return false;
					};

				});
				holder.menu.setVisibility(View.VISIBLE);
				final View menuParent = (View) holder.menu.getParent();
				// Same square touch area as for Trebel rows, built after layout from the parent's
				// hit rect.
				menuParent.post( new Runnable() {
					public void run() {
						final Rect bounds = new Rect();
						menuParent.getHitRect(bounds);
						bounds.bottom-=bounds.top;
						bounds.left=bounds.right-bounds.bottom;
						bounds.top=0;
						menuParent.setTouchDelegate( new TouchDelegate( bounds , holder.menu));
					}
				});
				holder.duration.setVisibility(View.GONE);
				holder.lock.setVisibility(View.GONE);
				rowView = holder.root;
			}
		}
		return rowView;
	}



	/**
	 * Hides the soft keyboard, which the search view in the playlists tab may have opened, before
	 * the popup appears. HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly.
	 */
	private void hideSoftKeyBoardOnTabClicked(View v) {
		if (v != null && m_CNT_Context != null) {
			InputMethodManager imm = (InputMethodManager) m_CNT_Context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Clears focus from the search view in Activity_Tab_Playlists, then builds a popup anchored to
	 * iv. m_CNT_Context must be an Activity, and a FragmentActivity for delete and rename, because
	 * of the casts below.
	 */
	void showMenuDialog(final ImageView iv, final String a_playlistName) {
		Activity_Tab_Playlists.searchView.clearFocus();
		if(!isDialogVisible){
			isDialogVisible=true;
			View viewList = View.inflate(m_CNT_Context, R.layout.dialog_2, null);
			ImageView pntikUp=(ImageView) viewList.findViewById(R.id.imageView1);
			pntikUp.setColorFilter(Common.FC_SECONDARY_COLOR);
			ImageView pntikDown=(ImageView) viewList.findViewById(R.id.imageView2);
			pntikDown.setColorFilter(Common.FC_SECONDARY_COLOR);
			viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context,R.color.transparent));
			final Dialog dialogMarketList = new Dialog(m_CNT_Context);
			dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogMarketList.setContentView(viewList);
			dialogMarketList.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
			// Dismissing by back press or outside tap goes through here, so the guard flag is
			// released on every exit path once the dialog has been shown.
			dialogMarketList.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isDialogVisible=false;
				}
			});

			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity)m_CNT_Context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
			// Filled by getLocationOnScreen with the icon's x and y in screen pixels; only y is
			// used for placement.
			final int locOfIconOnScr[]={0,0};
			iv.getLocationOnScreen(locOfIconOnScr);
			WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
			wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wmlp.x=0;
			// show the menu below the icon in the upper half of the screen, above it otherwise
			if(locOfIconOnScr[1]<height/2){
				pntikUp.setVisibility(View.VISIBLE);
				pntikDown.setVisibility(View.INVISIBLE);
				wmlp.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;		            
				wmlp.y   = (int)((locOfIconOnScr[1]+((iv.getHeight()/2))+(-20*Common.g_fDensity)));
			}else{
				pntikUp.setVisibility(View.INVISIBLE);
				pntikDown.setVisibility(View.VISIBLE);
				wmlp.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
				wmlp.y =(int) (height-((locOfIconOnScr[1]+(20*Common.g_fDensity))-(iv.getHeight()/2)));
			}
			ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
			lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
			// When no actions apply the dialog is never shown, and MyMenuDialogItems has already
			// reset the guard flag because no dismiss callback will fire.
			final List<Integer> myItems=MyMenuDialogItems(a_playlistName);
			if(myItems.size()!=0){
			dialogMarketList.show();
			// The labels come from a second call that builds the same list of codes, so the label
			// at a given row matches the code in myItems at that position, which the click switch
			// reads.
			final DialogBoxAdapter adapter = new DialogBoxAdapter(m_CNT_Context,
					android.R.layout.simple_list_item_1,
					android.R.id.text1, MyMenuDialogItems(a_playlistName),Common.FC_SECONDARY_COLOR);
			lvForDialog.setAdapter(adapter);
			lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Cleared before the dismiss call so the guard is released even before the
					// dismiss callback runs.
					isDialogVisible=false;
					dialogMarketList.dismiss();
					switch (myItems.get(position)) {
					case 5:
						play_selection(a_playlistName);
						break;
					case 14:
						play_adfree_clicked(a_playlistName);
						break;
					case DELETE_PLAYLIST:
						// Removes both the playlist row and its member rows, then refreshes the
						// shared playlist state and shows a toast. When no playlists remain, the
						// host activity's title changes to the empty-state title.
						mApp.getDBAccessHelper().dbPlaylists.deleteTrebelPlaylistbyName(a_playlistName);
						mApp.getDBAccessHelper().dbPlaylistsMembers.deleteSongFromPlaylists(a_playlistName);
						Activity_Tab_Playlists_Playlist.initPlaylists();
						Toast.makeText(m_CNT_Context,R.string.playlist_deleted_message, Toast.LENGTH_SHORT).show();
						if(mApp.getDBAccessHelper().dbPlaylists.getPlaylistsCount()==0){
							((FragmentActivity) m_CNT_Context).setTitle(R.string.no_playlists_title);
						}
						break;
					case ADD_MORE_SONGS:
						Intent intent = new Intent(m_CNT_Context, Activity_Tab_Playlists_Create_New.class);
						intent.putExtra("playlistName", a_playlistName);
						m_CNT_Context.startActivity(intent);
						break;
					case RENAME_PLAYLIST:
						final Intent intent1 = new Intent();
						intent1.setClass(m_CNT_Context, RenamePlaylist.class);
						intent1.putExtra("rename", a_playlistName);
						((FragmentActivity) m_CNT_Context).startActivityForResult(intent1, RENAME_PLAYLIST);
						break;
					default:
						break;
					}
				}
			});
		}
		}
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType==1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}
	/**
	 * Builds the ordered action codes for a playlist. Example: a user playlist with 4 songs, 2 of
	 * them locked, outside ad-free mode gives [5, 21, 17, 19, 14]. The downloads playlist and
	 * Google Play playlists never get add, delete or rename.
	 */
	public List<Integer> MyMenuDialogItems(String a_playlistName){
		final List<Integer> menu=new ArrayList<Integer>();
		// Must be non-null, because it is compared with equals below.
		final String playlistMood=mApp.getDBAccessHelper().dbPlaylists.getPlaylistMood(a_playlistName);
		
		if( mApp.getDBAccessHelper().dbPlaylistsMembers.getSongsCount(a_playlistName)>0){
			menu.add(5);
		}
		
		if(!a_playlistName.equals(m_CNT_Context.getResources().getString(R.string.downloads))  && !playlistMood.equals(m_CNT_Context.getResources().getString(R.string.google_play))){
			menu.add(ADD_MORE_SONGS);
			menu.add(DELETE_PLAYLIST);
			menu.add(RENAME_PLAYLIST);
		}
		
		// Offers ad-free play only when at least one member track is locked and ad-free mode is
		// not already on.
		if(haveLockedSong(a_playlistName)!=null){
			if(haveLockedSong(a_playlistName)[0]>0 && !Common.g_adFreeMode){
				menu.add(14);
			}
		}
		if(menu.size()==0){
			isDialogVisible=false;
		}
		return menu;
	}
	/**
	 * Returns null only for a blank name; otherwise an array laid out as count, then locked track
	 * ids, then total cost. Example: 3 locked tracks give length 5, with ret[0]=3, ret[1..3] the
	 * ids and ret[4]=3*g_ownSongCharge.
	 */
	private long[] haveLockedSong(String a_playlistName) {
		if(a_playlistName.trim().isEmpty())
			return null;
		ArrayList<Long> lockedIds=new ArrayList<Long>();
		int count = 0,cost=0;
		long[] songids=mApp.getDBAccessHelper().dbPlaylistsMembers.getTrebelSongsByPlaylistName(a_playlistName);
		for(int i=0; i<songids.length; i++){
			InfoTrack1 m_TrackInfo = mApp.getDBAccessHelper().dbTrack.getProduct(""+songids[i]);
			if(m_TrackInfo!=null)
				if(m_TrackInfo.Locked.equals("1")){
					lockedIds.add(Long.parseLong(m_TrackInfo.trackId));
					count++;
					cost=cost+Common.g_ownSongCharge;
				}
		}
		// layout: [count, locked ids..., cost]
		long[] ret=new long[lockedIds.size()+2];
		ret[0]=count;
		for(int i=1; i<lockedIds.size()+1; i++){
			ret[i]=lockedIds.get(i-1);
		}
		ret[lockedIds.size()+1]=cost;
		return ret;
	}
	/**
	 * Plays every song of the playlist by building a SQL IN clause for the playback starter.
	 * Example: ids 4, 9, 15 become " AND  Lib._id IN (4, 9, 15) ". An empty or null id array
	 * starts nothing.
	 */
	private void play_selection(String a_playlistName) {
		final long[] list = mApp.getDBAccessHelper().dbPlaylistsMembers.getAllSongsIdByPlaylistName(a_playlistName);
		if(list!=null){
			if(list.length > 0){
				String song_list="";
				for(int i = 0; i<list.length; i++)
				{
					song_list=song_list+""+list[i]+", ";
				}
				// Strips the trailing ", " left by the loop; this is safe because the list has at
				// least one id at this point.
				song_list=song_list.substring(0, song_list.length()-2);
				song_list = " AND  Lib._id IN ("+song_list+") ";
				mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, song_list.toString(),0,0,true, false);
				// Playback starts in order, so the shuffle flag is cleared.
				Common.sufflePlaySelected = false;
			}
		}
	}


	/**
	 * Charges g_AdFreePlayCost coins per locked track. Example: 3 locked tracks at 10 coins cost
	 * 30; with 25 coins the no-coins message shows a shortfall of 5 and offers the purchase
	 * screen.
	 */
	private void play_adfree_clicked(final String a_playlistName){
		if(a_playlistName.trim().isEmpty())
			return;
		// Not null here, since a blank name already returned above.
		final long[] ret = haveLockedSong(a_playlistName);
		long count = ret[0];
		long cost = (int) count*Common.g_AdFreePlayCost;

		AlertDialog.Builder alert = new QustomDialogBuilder(m_CNT_Context).setCancelable(false);
		if(Common.g_i_coins_spend>=cost){

			alert.setTitle(m_CNT_Context.getResources().getString(R.string.play_adfree));
			alert.setMessage(m_CNT_Context.getResources().getString(R.string.play_adfree_message, Common.g_AdFreePlayCost, Common.g_AdFreePlayCost*count));
			alert.setPositiveButton(m_CNT_Context.getResources().getString(R.string.play_adfree), new     DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Skips ret[0] and the last slot, visiting only the locked track ids. Each is
					// queued in Common.AdFreeSongList with played set to "0" before the whole
					// playlist starts.
					for(int i = 1; i<ret.length-1; i++)
					{
						long idx = ret[i];
						InfoTrack1 m_TrackInfo = mApp.getDBAccessHelper().dbTrack.getProductFCID(""+idx);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("playlist_type", "0");
						map.put("playlist_name", ""+a_playlistName);
						map.put("track_id", ""+m_TrackInfo.trackId);
						map.put("media_id", ""+m_TrackInfo.media_id);
						map.put("played", "0");
						Common.AdFreeSongList.add(map);
					}
					play_selection(a_playlistName);
				}
			});
			alert.setNegativeButton(m_CNT_Context.getResources().getString(R.string.cancel), new     DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});
		}
		else{
			alert.setTitle(m_CNT_Context.getResources().getString(R.string.play_adfree));
			alert.setMessage(m_CNT_Context.getResources().getString(R.string.play_adfree_no_coins,Common.g_i_coins_spend,Common.g_AdFreePlayCost*count-Common.g_i_coins_spend));
			alert.setPositiveButton(m_CNT_Context.getResources().getString(R.string.title_purchase), new     DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Opens the purchase screen as a fragment and updates the top bar title to
					// match.
					Common.mustShowAlert=false;
					mApp.addFragment("com.quaranix.trebel.Activity_Purchase", 6, null);
					mApp.updateSherlockTop(true, m_CNT_Context.getResources().getString( R.string.title_purchase),"");
				}
			});

			alert.setNegativeButton(m_CNT_Context.getResources().getString(R.string.cancel), new     DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});
		}
		// The builder is non-cancelable, so the dialog closes only through one of its two buttons.
		alert.show();
	}

	

	/**
	 * Turns action codes into menu labels in the same order; unknown codes add no row, so a code
	 * list containing one would shift positions away from the click switch.
	 */
	class DialogBoxAdapter extends ArrayAdapter<String>{
		int m_color;
		public DialogBoxAdapter(Context context, int resource,
				int textViewResourceId, List<Integer> a_items,int a_color) {
			super(context, resource, textViewResourceId);
			m_color=a_color;
			for(int i=0;i<a_items.size();i++){

				switch (a_items.get(i)) {
				case 5:
					add(m_CNT_Context.getString(R.string.play_selection));
					break;
				case 14:
					add(m_CNT_Context.getString(R.string.play_ad_free));
					break;
				case DELETE_PLAYLIST:
					add(m_CNT_Context.getString(R.string.delete_playlist_menu));
					break;
				case RENAME_PLAYLIST:
					add(m_CNT_Context.getString(R.string.rename_playlist_menu));
					break;
				case ADD_MORE_SONGS:
					add(m_CNT_Context.getString(R.string.add_more_songs));
					break;
				default:
					break;
				}
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DialogViewHolder holder = DialogViewHolder.get(convertView, parent);
			final String chartItem = getItem(position);
			holder.title.setTypeface(Common.FC_PRIMARY_FONT);
			
			holder.title.setTextColor(Common.FC_BACKGROUND_COLOR);
			
			holder.title.setText(chartItem);
			holder.root.setBackgroundColor(m_color);
			return holder.root;
		}

	}
	/**
	 * Holds the inflated popup row and its title view, reused through the root's tag just like
	 * ViewHolder.
	 */
	private static class DialogViewHolder {
		public final View root;
		public final TextView title;

		private DialogViewHolder(final ViewGroup parent) {
			root = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.topic_row, parent, false);
			root.setTag(this);
			title = (TextView)root.findViewById(R.id.childname);
		}

		public static DialogViewHolder get(final View view, final ViewGroup parent) {
			return view == null ? new DialogViewHolder(parent) : (DialogViewHolder) view.getTag();
		}
	}

}
