/*
 * Shows albums from a list of string maps, each row with album and artist names, artwork or a
 * color-tinted stub, a lock icon and a menu button. Touching the menu button opens a dialog placed
 * above or below it, with entries chosen by MyMenuDialogItems; the picked entry opens the playlist
 * chooser, plays the album's songs or starts the ad-free flow. haveLockedSong packs an album's
 * track IDs and a charge into one array, which drives the lock icon, the menu contents and the
 * ad-free flow. The ad-free flow reads the coin balance and prices from Common's static fields and
 * appends entries to Common.AdFreeSongList.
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

public class LazyAdapterPlaylistsAlbums_List extends ArrayAdapter<HashMap<String, String>> implements LoadMoreListView.LoadMoreListAdapter, Common.Defs {
	List<HashMap<String, String>> myList;
	public Context m_CNT_Context;
	private Common mApp;

	public LazyAdapterPlaylistsAlbums_List(Context context, List<HashMap<String, String>> objects) {
		super(context, 0, objects);
		myList = objects;
		this.m_CNT_Context = context;
		mApp = (Common) m_CNT_Context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row brings back its holder through the view tag, so every view below is set
		// again on each call to clear state left by another album.
		final ViewHolder vh = ViewHolder.get(convertView, parent);
		final HashMap<String, String> chartItem = myList.get(position);

		final String mUnknownAlbum = m_CNT_Context.getString(R.string.unknown_album_name);
		final String mUnknownArtist = m_CNT_Context.getString(R.string.unknown_artist_name);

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

		String displayAlbumname;
		final String albumName = chartItem.get("AlbumName");
		displayAlbumname = albumName;
		// A missing name and the literal "<unknown>" both count as unknown and display the
		// localized placeholder.
		final boolean unknown = albumName == null || albumName.equals("<unknown>");
		if (unknown) {
			displayAlbumname = mUnknownAlbum;
		}
		vh.line1.setText(displayAlbumname);

		String artistName = chartItem.get("ArtistName");
		final boolean unknown1 = artistName == null || artistName.equals("<unknown>");
		if (unknown1) {
			artistName = mUnknownArtist;
		}
		vh.line2.setText(artistName);

		final String art = chartItem.get("AlbumArt");
		// Glide.clear cancels any load still pending on a recycled view, so an older request
		// cannot replace the stub drawn here.
		if ((unknown || art == null || art.length() == 0)) {
			Glide.clear(vh.icon);
			vh.icon.setImageDrawable(null);
			vh.icon.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_stub)); // sets the default ic_button image

			// Tint the stub with a color derived from the album name's hash.
			Drawable levelIcon = vh.icon.getBackground();
			// The MD5 hex of the shown name supplies red, green and blue from its first three byte
			// pairs at alpha 0xBC; a hash starting "1a2b3c" gives argb(188, 26, 43, 60), so each
			// name keeps its own tint.
			String nme = mApp.md5(displayAlbumname);
			int color = Color.argb(0xBC, (int)Long.parseLong(nme.substring(0, 2), 16), (int)Long.parseLong(nme.substring(2, 4), 16), (int)Long.parseLong(nme.substring(4, 6), 16));
			// mutate() gives this view its own drawable state, so the tint does not spread to
			// other stubs loaded from the same resource.
			levelIcon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
		else {
			Glide.with(m_CNT_Context).load(art).placeholder(R.drawable.t_ic_stub).error(R.drawable.t_ic_stub).diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.icon);
		}

		final Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_ab_menu);
		myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
		vh.menu.setImageDrawable(myIcon);
		// Requesting no interception keeps the list from taking the gesture; the dialog opens on
		// ACTION_DOWN, and returning false lets normal handling continue.
		vh.menu.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						hideSoftKeyBoardOnTabClicked(v);
						showMenuDialog(vh.menu, chartItem.get("AlbumName"));
						break;
					}
					case MotionEvent.ACTION_UP: {
						v.performClick();
						break;
					}
				}
				return false;
			}
		});
		vh.menu.setVisibility(View.VISIBLE);

		final View parent1 = (View) vh.menu.getParent();  // row whose hit area is delegated to the menu button
		// Posting runs the block after layout, once the row's hit rectangle has real dimensions.
		parent1.post(new Runnable() {
			public void run() {
				final Rect rect = new Rect();
				parent1.getHitRect(rect);

				// The rectangle becomes a square the height of the row at its right edge: a hit
				// rect of (0, 200, 1080, 320) turns into (960, 0, 1080, 120) in row coordinates.
				rect.bottom = rect.bottom - rect.top; // distance to bottom
				rect.left = rect.right - rect.bottom; // keep a square with bottom distance
				rect.top = 0; // from top
				parent1.setTouchDelegate(new TouchDelegate(rect, vh.menu));
			}
		});

		vh.duration.setVisibility(View.INVISIBLE);

		// A null album name skips the database lookup; otherwise ret[0] is the number of track IDs
		// found for the album.
		long[] ret = albumName == null ? new long[] {0} : haveLockedSong(albumName);
		if (ret[0] > 0) {
			vh.lock.setVisibility(View.VISIBLE);
		}
		else {
			vh.lock.setVisibility(View.GONE);
		}

		return vh.root;
	}

	private void hideSoftKeyBoardOnTabClicked(View v) {
		if (v != null && m_CNT_Context != null) {
			InputMethodManager imm = (InputMethodManager) m_CNT_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	void showMenuDialog(ImageView iv, final String a_AlbumName) {
		final Context m_context = m_CNT_Context;
		// Activity_Tab_Playlists.searchView is a static field and must be non-null when the menu
		// opens.
		Activity_Tab_Playlists.searchView.clearFocus();

		View viewList = View.inflate(m_context, R.layout.dialog_2, null);
		ImageView pntikUp = (ImageView) viewList.findViewById(R.id.imageView1);
		pntikUp.setColorFilter(Common.FC_SECONDARY_COLOR);
		ImageView pntikDown = (ImageView) viewList.findViewById(R.id.imageView2);
		pntikDown.setColorFilter(Common.FC_SECONDARY_COLOR);
		viewList.setBackgroundColor(ContextCompat.getColor(m_context, R.color.transparent));
		final Dialog dialogMarketList = new Dialog(m_context);
		dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogMarketList.setContentView(viewList);
		dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) m_context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		int[] location = {0, 0};
		iv.getLocationOnScreen(location);

		WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.x = 0;
		// A button in the top half anchors the dialog from the top with the upper pointer; with
		// density 2, a button at y 300 and height 80 gives y = 300 + 40 - 40 = 300.
		if (location[1] < height / 2) {
			pntikUp.setVisibility(View.VISIBLE);
			pntikDown.setVisibility(View.INVISIBLE);
			wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			wmlp.y = (int) (location[1] + iv.getHeight() / 2 + (-20 * Common.g_fDensity));
		}
		else {
			pntikUp.setVisibility(View.INVISIBLE);
			pntikDown.setVisibility(View.VISIBLE);
			wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			// In the bottom half y is measured up from the screen bottom; screen height 1920,
			// button at 1500, height 80 and density 2 give 1920 - (1500 + 40 - 40) = 420.
			wmlp.y = (int) (height - (location[1] + (20 * Common.g_fDensity) - iv.getHeight() / 2));
		}

		dialogMarketList.show();
		ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
		lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
		// Click positions are mapped to action codes through myItems, while the adapter's labels
		// come from a second call that builds the codes in the same order.
		final List<Integer> myItems = MyMenuDialogItems(a_AlbumName);

		DialogBoxAdapter dba = new DialogBoxAdapter(m_context, R.layout.topic_row, R.id.childname, MyMenuDialogItems(a_AlbumName), Common.FC_SECONDARY_COLOR);

		lvForDialog.setAdapter(dba);
		lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id3) {
				Activity_Tab_Playlists.searchView.clearFocus();
				dialogMarketList.dismiss();
				switch (myItems.get(position)) {

					case 1: { // add to playlist
						Intent intent = new Intent();
						intent.setClass(m_CNT_Context, ChoosePlaylist.class);
						intent.putExtra("ChooseFrom", "album");
						intent.putExtra("AlbumName", a_AlbumName);
						((FragmentActivity) m_CNT_Context).startActivityForResult(intent, 1);
						break;
					}

					case 5: { // play selection
						play_selection(a_AlbumName);
						break;
					}

					case 14: { // play ad-free
						play_adfree_clicked(a_AlbumName);
						break;
					}
				}
			}
		});
	}

	@Override
	public int getViewTypeCount() {
		return theViewTypes;
	}

	@Override
	public boolean isItemViewTypePinned(int a_ViewType) {
		// No view type is pinned in this list.
		return false;
	}

	/**
	 * Each row's views are looked up once at inflation and the holder is kept in the root's tag
	 * for reuse.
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
			this.root = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_list_item_common, parent, false);
			this.root.setTag(this);
			this.ll = (LinearLayout) this.root.findViewById(R.id.ll);
			this.line1 = (TextView) this.root.findViewById(R.id.line1);
			this.line2 = (TextView) this.root.findViewById(R.id.line2);
			this.icon = (ImageView) this.root.findViewById(R.id.icon);
			this.menu = (ImageView) this.root.findViewById(R.id.imageButtonMenu);
			this.duration = (TextView) this.root.findViewById(R.id.duration);
			this.lock = (ImageView) this.root.findViewById(R.id.lock);
		}

		public static ViewHolder get(View convertView, ViewGroup parent) {
			return convertView == null ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();
		}
	}

	private static final int theViewTypes = 2;

	private static class DialogViewHolder {
		public final View root;
		public final TextView title;

		private DialogViewHolder(ViewGroup parent) {
			this.root = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_row, parent, false);
			this.root.setTag(this);
			this.title = (TextView) this.root.findViewById(R.id.childname);
		}

		public static DialogViewHolder get(View convertView, ViewGroup parent) {
			return convertView == null ? new DialogViewHolder(parent) : (DialogViewHolder) convertView.getTag();
		}
	}

	/**
	 * Turns menu codes into label strings; a code other than 1, 5 or 14 adds no label.
	 */
	class DialogBoxAdapter extends ArrayAdapter<String> {
		int m_color;

		public DialogBoxAdapter(Context a_Context, int a_Resource, int a_TextViewResourceId, List<Integer> a_Items, int a_Color) {
			super(a_Context, a_Resource, a_TextViewResourceId);

			this.m_color = a_Color;
			int size = a_Items.size();
			for (int m = 0; m < size; m++) {
				switch (a_Items.get(m)) {
					case 1: // add to playlist
						this.add(LazyAdapterPlaylistsAlbums_List.this.m_CNT_Context.getString(R.string.add_to_playlist));
						break;
					case 5: // play selection
						this.add(LazyAdapterPlaylistsAlbums_List.this.m_CNT_Context.getString(R.string.play_selection));
						break;
					case 14: // play ad-free
						this.add(LazyAdapterPlaylistsAlbums_List.this.m_CNT_Context.getString(R.string.play_ad_free));
						break;
				}
			}
		}

		/**
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DialogViewHolder vh = DialogViewHolder.get(convertView, parent);

			String chartItem = getItem(position);

			vh.title.setTypeface(Common.FC_PRIMARY_FONT);
			// Text uses the background color so it stands out against the secondary-color row
			// backdrop.
			vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);
			vh.title.setText(chartItem);
			vh.root.setBackgroundColor(this.m_color);

			return vh.root;
		}
	}

	public final static int ADD_MORE_SONGS = 21;
	private static final int DELETE_PLAYLIST = 17;
	private static final int RENAME_PLAYLIST = 19;

	/**
	 * Play selection always comes first and add to playlist last; play ad-free sits between them
	 * only when the album has tracks and ad-free mode is off, giving two or three entries.
	 */
	public List<Integer> MyMenuDialogItems(String a_AlbumName) {
		List<Integer> menu = new ArrayList<Integer>();

		menu.add(5); // play selection

		long[] ret = haveLockedSong(a_AlbumName);
		if (ret[0] > 0 && ! Common.g_adFreeMode) {
			menu.add(14); // play ad-free
		}

		menu.add(1); // add to playlist
		return menu;
	}

	/**
	 * Returns an array of length count + 2: [count, id_1 .. id_count, count * g_ownSongCharge].
	 * Three IDs with a charge of 5 give [3, a, b, c, 15]; no IDs give [0, 0].
	 */
	private long[] haveLockedSong(String mAlbumName) {
		long[] track_ids = mApp.getDBAccessHelper().dbTrack.getAlbumsSongsFCIDs(mAlbumName);

		// Layout: [count, id_1 .. id_count, cost]
		final int count = track_ids.length;
		int cost = 0;
		if (track_ids.length > 0) {
			cost = count * Common.g_ownSongCharge;
		}

		long[] ret = new long[2 + count];
		ret[0] = count;
		for (int m = 1; m < count + 1; m++) {
			ret[m] = track_ids[m - 1];
		}

		ret[count + 1] = cost;
		return ret;
	}

	private void play_selection(String a_albumName) {
		// Builds a SQL condition from the IDs: IDs 4 and 9 give " AND  Lib._id IN (4, 9) ", the
		// substring dropping the final ", ". A null or empty result starts nothing.
		long [] list = mApp.getDBAccessHelper().getAllSongsInAlbum(a_albumName);
		if (list != null && list.length > 0) {
			String song_list = "";
			for (int m = 0; m < (list.length); m++) {
				song_list += list[m] + ", ";
			}
			song_list = song_list.substring(0, song_list.length() - 2);
			song_list = " AND  Lib._id IN (" + song_list + ") ";

			// Launch the player with the album's songs.
			mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, song_list.toString(), 0, 0, true, false);
			// The shuffle flag is cleared after playback starts, so this album plays in order.
			Common.sufflePlaySelected = false;
		}
	}

	private void play_adfree_clicked(final String a_playlistName) {
		final long[] ret = haveLockedSong(a_playlistName);
		final long count = ret[0];
		// The price is the song count times the per-song ad-free cost; 4 songs at 3 coins cost 12,
		// and a balance of 10 leads to the shortfall message with 10 and 2.
		long cost = (int)count * Common.g_AdFreePlayCost;
		// Without cancel, only the dialog's buttons close it.
		AlertDialog.Builder alert = new QustomDialogBuilder(m_CNT_Context).setCancelable(false);
		if (Common.g_i_coins_spend >= cost) {
			alert.setTitle(m_CNT_Context.getResources().getString(R.string.play_adfree));
			alert.setMessage(m_CNT_Context.getResources().getString(R.string.play_adfree_message, Common.g_AdFreePlayCost, Common.g_AdFreePlayCost * count));
			alert.setPositiveButton(m_CNT_Context.getResources().getString(R.string.play_adfree), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Save ad free list.
					for (int m = 1; m < ret.length - 1; m++) {
						long idx = ret[m];
						InfoTrack1 m_TrackInfo = mApp.getDBAccessHelper().dbTrack.getProductFCID("" + idx);
						HashMap<String, String> map = new HashMap<String, String>();
						// Each song is queued with playlist type 0 and played 0 under the name
						// passed in, which here is the album name, before the album starts
						// playing.
						map.put("playlist_type", "0");
						map.put("playlist_name", "" + a_playlistName);
						map.put("track_id", "" + m_TrackInfo.trackId);
						map.put("media_id", "" + m_TrackInfo.media_id);
						map.put("played", "0");
						Common.AdFreeSongList.add(map);
					}
					play_selection(a_playlistName);
				}
			});

			alert.setNegativeButton(m_CNT_Context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		}
		else {
			alert.setTitle(m_CNT_Context.getResources().getString(R.string.play_adfree));
			alert.setMessage(m_CNT_Context
				     .getResources()
					 .getString(R.string.play_adfree_no_coins, Common.g_i_coins_spend, Common.g_AdFreePlayCost * count - Common.g_i_coins_spend));

			alert.setPositiveButton(m_CNT_Context.getResources().getString(R.string.title_purchase), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Common.mustShowAlert = false;
					// Clearing mustShowAlert comes before the purchase screen opens as fragment 6
					// and the top bar shows its title.
					mApp.addFragment("com.quaranix.trebel.Activity_Purchase", 6, null);
					mApp.updateSherlockTop(true, m_CNT_Context.getResources().getString(R.string.title_purchase), "");
				}
			});

			alert.setNegativeButton(m_CNT_Context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		}
		alert.show();
	}

	@Override
	public int getCount() {
		// myList is the same list handed to the superclass, so the count matches the items getView
		// reads.
		return myList.size();
	}
}
