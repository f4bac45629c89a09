/*
 * Binds each artist entry (a map with "ArtistName", "AlbumsCount" and "AlbumArt") to a list row
 * that shows the name, the album count, artwork or a colour-tinted stub, and a lock icon when the
 * database holds tracks for that artist. Touching a row's menu button opens a small popup dialog,
 * placed above or below the button. Its entries come from MyMenuDialogItems as numeric action ids,
 * which DialogBoxAdapter turns into labels and the click handler turns into actions. The actions
 * are playing the artist's tracks, playing them ad-free for coins, or opening ChoosePlaylist.
 * Colours, fonts, coin balance, ad-free mode and the ad-free song list are static state read from
 * and written to Common.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaranix.trebel.Activity_Tab_Playlists;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.ChoosePlaylist;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LazyAdapterPlaylistsArtists_List extends ArrayAdapter<HashMap<String, String>> implements LoadMoreListView.LoadMoreListAdapter,Common.Defs{
	public Context		 	m_CNT_Context;
	List<HashMap<String, String>> myList;
	public static final int      ADD_MORE_SONGS                   = 21;
	private static final int     DELETE_PLAYLIST                  = 17;
	private static final int     RENAME_PLAYLIST                  = 19;
	private Common 				 mApp;

	/**
	 * The application object must be a Common, because the cast below fails otherwise, and mApp
	 * gives access to the database, hashing and playback.
	 */
	public LazyAdapterPlaylistsArtists_List(Context context,List<HashMap<String, String>> objects) {
		super(context, 0, objects);
		myList = objects;
		this.m_CNT_Context = context;
		mApp = ((Common) m_CNT_Context.getApplicationContext());
	}

	private static class ViewHolder {

		public final View root;
		public final TextView line1;
		public final TextView line2;
		public final ImageView icon;
		public final ImageView menu;
		public final TextView duration;
		public final ImageView lock;
		public final LinearLayout ll;

		private ViewHolder(ViewGroup parent) {

			root = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_list_item_common, parent, false);
			root.setTag(this);

			ll = (LinearLayout) root.findViewById(R.id.ll);
			line1 = (TextView) root.findViewById(R.id.line1);
			line2 = (TextView) root.findViewById(R.id.line2);
			icon = (ImageView) root.findViewById(R.id.icon);
			menu = (ImageView) root.findViewById(R.id.imageButtonMenu);
			duration = (TextView) root.findViewById(R.id.duration);
			lock = (ImageView) root.findViewById(R.id.lock);
		}

		/**
		 * A recycled row already carries its holder as its tag, set in the constructor, so the
		 * findViewById lookups run only when a fresh row is inflated.
		 */
		public static ViewHolder get(View convertView, ViewGroup parent) {

			return convertView == null
					? new ViewHolder(parent)
					: (ViewHolder) convertView.getTag();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh = ViewHolder.get(convertView, parent);

		final HashMap<String, String> chartItem = myList.get(position);
		
		// The list is held both by the superclass and by myList, and getCount and getView read
		// myList.
		m_CNT_Context.getString (R.string.unknown_album_name);
		String mUnknownArtist = m_CNT_Context.getString (R.string.unknown_artist_name);

		vh.line1.setTextColor(Common.FC_PRIMARY_COLOR);
		vh.line2.setTextColor(Common.FC_PRIMARY_COLOR);
		vh.icon.setBackgroundResource(R.drawable.t_ic_stub);
		vh.icon.setPadding(0,0,1,0);
		
		{
			vh.duration.setTextColor(Common.FC_PRIMARY_COLOR);
			vh.ll.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
			vh.line1.setTypeface(Common.FC_PRIMARY_FONT);
			vh.line1.setTextColor(Common.FC_PRIMARY_COLOR);
			vh.line2.setTypeface(Common.FC_SECONDARY_FONT);
			vh.line2.setTextColor(Common.FC_PRIMARY_COLOR);

			vh.line1.setTypeface(Common.FC_PRIMARY_FONT);
			vh.line1.setTextColor(Common.FC_PRIMARY_COLOR);


		}

		String artistName = chartItem.get("ArtistName");
		
		// A null name or the literal "<unknown>" is shown as the localized unknown-artist string.
		// The stored value is still the one passed to the menu and the database queries.
		if(artistName  == null || artistName.equals("<unknown>"))
		{
			artistName = mUnknownArtist;
		}
		
		boolean is_unknown;
		if(chartItem.get("ArtistName")  == null ||  chartItem.get("ArtistName").equals("<unknown>"))
			is_unknown = true;
		else
			is_unknown = false;

		vh.line1.setText(artistName);
		String albumsCount = chartItem.get("AlbumsCount");
		vh.line2.setText(albumsCount);

		String art = chartItem.get("AlbumArt");

		// Unknown artists always get the stub, even when artwork is present.
		if(is_unknown || art == null || art.length() == 0)
		{
			// Clearing Glide cancels any load still pending from the row's previous use, so old
			// artwork cannot land on top of the stub.
			Glide.clear(vh.icon);
			vh.icon.setImageDrawable(null);
			vh.icon.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_stub));
			Drawable levelIcon = vh.icon.getBackground();

			// Tint the stub with a colour derived from the artist name's hash
			String nme = mApp.md5(artistName);

			int color = Color.argb(0xBC,
					(int) Long.parseLong(nme.substring(0, 2), 16),
					(int) Long.parseLong(nme.substring(2, 4), 16),
					(int) Long.parseLong(nme.substring(4, 6), 16));

			// mutate() gives this row its own drawable state, so the multiply filter does not tint
			// the stub in other rows that share the resource.
			levelIcon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			// The stub serves as both placeholder and error image, so a failed or slow load still
			// leaves an icon in place.
			Glide.with(m_CNT_Context)
				.load(art)
				.placeholder(R.drawable.t_ic_stub)
				.error(R.drawable.t_ic_stub)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(vh.icon);
		}

		Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_ab_menu);
		myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));

		vh.menu.setImageDrawable(myIcon);
		vh.menu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent motionEvent) {
				// Stops the list from taking over the gesture once the finger lands on the menu
				// button.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (motionEvent.getAction()) {
				// The dialog opens on ACTION_DOWN rather than on click. Returning false lets the
				// rest of the gesture reach the view, so ACTION_UP can still call performClick.
				case MotionEvent.ACTION_DOWN:
					hideSoftKeyBoardOnTabClicked(v);
					showMenuDialog(vh.menu, chartItem.get("ArtistName"));
					 break;
				case MotionEvent.ACTION_UP:
					 v.performClick();
					break;
				}
				return false;
			}
		});
		vh.menu.setVisibility(View.VISIBLE);
		final View menuParent = (View) vh.menu.getParent();
		// Enlarge the menu button's touch area to a square at the row's right edge
		menuParent.post(new Runnable() {
			@Override
			public void run() {
				final Rect rect = new Rect();
				menuParent.getHitRect(rect);
				rect.bottom -= rect.top;
				rect.left = rect.right - rect.bottom;
				rect.top = 0;
				menuParent.setTouchDelegate(new TouchDelegate(rect, vh.menu));
			}
		});

		vh.duration.setVisibility(View.INVISIBLE);
		
		// A null name skips the database query and acts as zero tracks, which hides the lock.
		long [] ret = chartItem.get("ArtistName") == null ? new long[] {0} : haveLockedSong(chartItem.get("ArtistName"));
		
		// ret[0] holds the artist's track count in the layout returned by haveLockedSong.
		if(ret[0] > 0)
		{
			vh.lock.setVisibility(View.VISIBLE);
		}
		else
		{
			vh.lock.setVisibility(View.GONE);
		}
		
		return vh.root;
	}

	private void hideSoftKeyBoardOnTabClicked(View v) {
		// Does nothing when either the view or the context is null.
		if (v != null && m_CNT_Context != null) {
			InputMethodManager imm = (InputMethodManager) m_CNT_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}


	/**
	 * Show the dialog for selection
	 * @param iv	
	 * @param a_ArtistName	
	 */
	void showMenuDialog(ImageView iv, final String a_ArtistName){
		// The dialog uses a static search view owned by Activity_Tab_Playlists, so that activity
		// must already have set it.
		Activity_Tab_Playlists.searchView.clearFocus();

		// The click handler maps a tapped position back to an action id through this list. The
		// adapter further down builds its labels from the same call in the same order.
		final List<Integer> myItems = MyMenuDialogItems(a_ArtistName);

		View viewList = View.inflate(m_CNT_Context, R.layout.dialog_2, null);
		
		ImageView pntikUp = (ImageView) viewList.findViewById(R.id.imageView1);
		pntikUp.setColorFilter(Common.FC_SECONDARY_COLOR);
		ImageView pntikDown = (ImageView) viewList.findViewById(R.id.imageView2);
		pntikDown.setColorFilter(Common.FC_SECONDARY_COLOR);
		viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));

		final Dialog dialogMarketList = new Dialog(m_CNT_Context);
		dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogMarketList.setContentView(viewList);
		dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		DisplayMetrics displaymetrics = new DisplayMetrics();
		// The context must be an Activity here, and a FragmentActivity for the playlist action.
		android.view.Display display = ((Activity) m_CNT_Context).getWindowManager().getDefaultDisplay();
		
		display.getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		int[] location = {0,0};
		iv.getLocationOnScreen(location);

		WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.x = 0;
		
		// The popup opens below the button in the top half of the screen and above it in the
		// bottom half. For example, with height 1920, density 3 and a 96-pixel button at y 500, it
		// gets top gravity and y = 500 - 60 + 48 = 488. With the button at y 1500, it gets bottom
		// gravity and y = 1920 - (1500 + 60 - 48) = 408 from the bottom.
		if(location[1] < height/2)
		{
			pntikUp.setVisibility(View.VISIBLE);
			pntikDown.setVisibility(View.INVISIBLE);
			wmlp.gravity = Gravity.TOP | Gravity.CENTER;
			wmlp.y = (int) (location[1]+-20*Common.g_fDensity + (iv.getHeight()/2));
		}
		else
		{
			pntikUp.setVisibility(View.INVISIBLE);
			pntikDown.setVisibility(View.VISIBLE);
			wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER;
			wmlp.y = (int) (height-(location[1]+20*Common.g_fDensity - (iv.getHeight()/2)));
		}
		
		dialogMarketList.show();



		ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
		lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);

		//Update list
		DialogBoxAdapter adapter = new DialogBoxAdapter(
				m_CNT_Context,
				R.layout.topic_row,
				R.id.childname,
				MyMenuDialogItems(a_ArtistName),
				Common.FC_SECONDARY_COLOR);

		lvForDialog.setAdapter(adapter);
		//Assign listener 

		lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				Activity_Tab_Playlists.searchView.clearFocus();
				dialogMarketList.dismiss();
				// The ids match the labels in DialogBoxAdapter: 1 opens ChoosePlaylist for the
				// artist with request code 1, 5 plays the artist's tracks, and 14 starts the
				// ad-free purchase flow.
				switch( myItems.get(position) ){
				case 1:
				{
					Intent intent = new Intent();
					intent.setClass(m_CNT_Context, ChoosePlaylist.class);

					intent.putExtra("ChooseFrom", "artist");
					intent.putExtra("ArtistName", a_ArtistName);
					((FragmentActivity) m_CNT_Context).startActivityForResult(intent, 1);

				}
					break;
				case 5:
				{
					play_selection(a_ArtistName);
				}
					break;
				case 14:
				{
					play_adfree_clicked(a_ArtistName);
				}
				break;
				}
			}
		});	
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// No row is ever treated as pinned.
		return false;
	}	

	/**
	 * Constants for ordering the playlist menu
	 * @param a_AlbumName
	 * @return
	 */
	public List<Integer> MyMenuDialogItems(String a_AlbumName)
	{
		// The order is play first, then ad-free play (only when the artist has at least one track
		// and ad-free mode is off), then add to playlist. The argument is an artist name and goes
		// straight to the artist query.
		List<Integer> menu = new ArrayList<Integer>();
		menu.add(5);
		
		long [] ret = haveLockedSong(a_AlbumName);
		
		if(ret[0] > 0 && Common.g_adFreeMode == false)
		{
			menu.add(14);
		}
		
		menu.add(1);
		return menu;
	}
	
	private long[] haveLockedSong(String mAlbumName)
	{
		int cost = 0;
		long [] track_ids = mApp.getDBAccessHelper().dbTrack.getArtistsSongsFCIDs(mAlbumName);
		int count = track_ids.length;
		
		if(track_ids.length > 0)
		{
			// The cost is the per-song charge times the number of tracks. With ids {7, 9} and a
			// charge of 3, the result is [2, 7, 9, 6].
			cost = Common.g_ownSongCharge*track_ids.length;
		}
		
		// Layout: [count, id_1 .. id_count, cost]
		long [] ret = new long[count+2];
		ret[0] = count;
		
		// The ids are copied one slot to the right, so callers that read the ids must skip index 0
		// and the last index.
		for(int i = 1; i < count+1; i++)
		{
			ret[i] = track_ids[i-1];
		}
		ret[count+1] = cost;
		
		return ret;
	}

	private void play_selection(String a_artistName)
	{
		long [] list = mApp.getDBAccessHelper().getAllSongsInArtist(a_artistName);
		
		// With no tracks, nothing is started.
		if(list == null || list.length <= 0)
		{
			return;
		}
		
		String song_list = "";
 		for(int i = 0; i < list.length; i++)
 		{
 			// For ids {4, 8}, the loop builds "4, 8, ", the trailing ", " is cut, and the result
 			// is " AND  Lib._id IN (4, 8) ". This text is handed to the playback starter as a
 			// query fragment.
 			song_list += list[i] +", ";
 		}
 		
 		song_list = song_list.substring(0, song_list.length()-2);
 		
 		song_list = " AND  Lib._id IN ("+ song_list +") ";
 		mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, song_list.toString(), 0, 0, true, false);
 		// The shuffle flag is cleared after playback is started, so this selection plays in order.
 		Common.sufflePlaySelected = false;
	}
	
	private void play_adfree_clicked(String a_artistName)
	{
		final long [] ret = haveLockedSong(a_artistName);
		final long count = (ret[0]);
		// The ad-free cost scales with the artist's track count, using g_AdFreePlayCost rather
		// than the per-song charge from haveLockedSong.
		final long cost = (int) count*Common.g_AdFreePlayCost;
		final String a_AlbumName = a_artistName;
		AlertDialog.Builder alert = new QustomDialogBuilder(m_CNT_Context).setCancelable(false);
		// The confirm dialog appears only when the spendable coins cover the whole cost. Otherwise
		// the shortfall dialog appears. For example, with 2 tracks at 5 coins each and 4 coins
		// held, it reports 6 missing.
		if(Common.g_i_coins_spend >= cost)
		{

			alert.setTitle(m_CNT_Context.getResources().getString(R.string.play_adfree));
			alert.setMessage(m_CNT_Context.getResources().getString(R.string.play_adfree_message, Common.g_AdFreePlayCost, Common.g_AdFreePlayCost*count));
			alert.setPositiveButton(m_CNT_Context.getResources().getString(R.string.play_adfree), new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog, int whichButton) {


					// Indexes run from 1 to length - 2, so the count and cost slots are skipped.
					// Each track id becomes one entry in the shared ad-free list before playback
					// starts.
					for(int i = 1; i < ret.length-1; i++)
					{
						long idx = ret[i];

						InfoTrack1 m_TrackInfo = mApp.getDBAccessHelper()
								.dbTrack.getProductFCID(""+idx);
						
						HashMap<String,String> map = new HashMap<String, String>();
						map.put("playlist_type", "0");
						map.put("playlist_name", ""+a_AlbumName);
						map.put("track_id", ""+m_TrackInfo.trackId);
						map.put("media_id", ""+m_TrackInfo.media_id);
						map.put("played", "0");

						
						Common.AdFreeSongList.add(map);		
					}
					play_selection(a_AlbumName);
				}	
			});
			
			alert.setNegativeButton(m_CNT_Context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog, int whichButton) {
	
				}
			});
		}
		else
		{
			alert.setTitle(m_CNT_Context.getResources().getString(R.string.play_adfree));

			alert.setMessage(m_CNT_Context.getResources().getString(R.string.play_adfree_no_coins, Common.g_i_coins_spend, (Common.g_AdFreePlayCost*count)-Common.g_i_coins_spend));
			// Opens the purchase screen as a fragment and updates the top bar title, with
			// mustShowAlert set to false before that.
			alert.setPositiveButton(m_CNT_Context.getResources().getString(R.string.title_purchase), new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog, int whichButton) {
					Common.mustShowAlert = false;
					mApp.addFragment("com.quaranix.trebel.Activity_Purchase", 6, null);
					mApp.updateSherlockTop(true, m_CNT_Context.getResources().getString(R.string.title_purchase), "");
				}
			});
			alert.setNegativeButton(m_CNT_Context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog, int whichButton) {
	
				}
			});
		}
		alert.show();
	}
	/**
	 * Turns action ids into localized labels in list order. Any id other than 1, 5 and 14 gets no
	 * row. Each row uses m_color as its background, and its title uses the background colour.
	 */
	class DialogBoxAdapter extends ArrayAdapter<String> {

		int m_color;
		public DialogBoxAdapter(Context context, int resource, int textViewResourceId, List<Integer> a_items, int a_color) {
			super(context, resource, textViewResourceId);
			m_color = a_color;
			for(int i = 0; i < a_items.size(); i++)
			{
				switch(a_items.get(i))
				{
					case 5:
					{
						this.add(m_CNT_Context.getString (R.string.play_selection));
					}
						break;
					case 14:
					{
						this.add(m_CNT_Context.getString (R.string.play_ad_free));
					}
						break;
					case 1:
					{
						this.add(m_CNT_Context.getString (R.string.add_to_playlist));
					}
						break;
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse their holder through the view tag, in the same way as the artist rows.
			final DialogViewHolder vh = DialogViewHolder.get(convertView, parent);

			final String chartItem = getItem(position);	

			{

				vh.title.setTypeface(Common.FC_PRIMARY_FONT);
				vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);

			}

			vh.title.setText(chartItem);
			vh.root.setBackgroundColor(m_color);
			return vh.root;
		}
	}
	private static class DialogViewHolder {

		public final View root;
		public final TextView title;

		private DialogViewHolder(ViewGroup parent) {

			root = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_row, parent, false);
			root.setTag(this);

			title = (TextView) root.findViewById(R.id.childname);
		}

		public static DialogViewHolder get(View convertView, ViewGroup parent) {

			return convertView == null
					? new DialogViewHolder(parent)
					: (DialogViewHolder) convertView.getTag();
		}
	}

	@Override
	public int getViewTypeCount() {
		// Reports two view types, while getView always inflates the same row layout.
		return 2;
	}
	
	
	@Override
	public int getCount() {
		// The size comes from the list passed in, so the caller must keep that list in sync with
		// the adapter.
		return myList.size();
	}
}
