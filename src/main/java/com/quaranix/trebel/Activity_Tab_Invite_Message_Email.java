/*
 * Shows the device contacts that have at least one email address as an expandable list, lets the
 * user pick recipients, and sends an invitation through an email app. A contacts query, run
 * asynchronously through the adapter's QueryHandler, arrives in init, which copies only contacts
 * with an email row into a MatrixCursor that becomes the group cursor. Each group's children are
 * that contact's email rows. Picks live in two static maps that the click listeners write and the
 * bind methods read: one keyed by email row id for ticked children, one keyed by contact id
 * holding the address text to send. Clicking Send joins the second map's values into a mailto URI.
 */
package com.quaranix.trebel;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.quaranix.trebel.utils.database.InfoUser;
import com.quaranix.trebel.utils.player.MusicAlphabetIndexer;
import com.quaranix.trebel.utils.player.Utils.Common;
import com.quaranix.trebel.utils.player.Utils.Common.Defs;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class Activity_Tab_Invite_Message_Email extends Fragment implements OnCreateContextMenuListener, Defs {

	/**
	 * Query constants; in this class getFriendsCursor reads SORT_ORDER and FILTER_URI from here.
	 */
	public interface ContactsQuery {
		// An identifier for the loader
		int QUERY_ID = 1;

		// A content URI for the Contacts table
		Uri CONTENT_URI = Contacts.CONTENT_URI;
		/**
		 * Both the async and the sync path in getFriendsCursor sort contacts by this key.
		 */
		final String SORT_ORDER = Contacts.SORT_KEY_PRIMARY;;
		final String SELECTION_PHONE = "display_name<>'' AND " + Contacts.IN_VISIBLE_GROUP + "=1";
		final String SELECTION_EMAIL = Email.ADDRESS + " NOT LIKE ''" + " AND " + Contacts.IN_VISIBLE_GROUP + "=1"; 

		// A content URI for filtering the Contacts table
		final Uri FILTER_URI = Contacts.CONTENT_FILTER_URI;
		
		// Columns requested from the Contacts table
		final String[] PROJECTION = {
				Contacts._ID,
				Contacts.HAS_PHONE_NUMBER,
				Contacts.LOOKUP_KEY, 
				Contacts.DISPLAY_NAME,
				Contacts.PHOTO_THUMBNAIL_URI,
				Contacts.SORT_KEY_PRIMARY
		};

		final int ID = 0;
		final int LOOKUP_KEY = 1;
		final int DISPLAY_NAME = 2;
		final int PHOTO_THUMBNAIL_DATA = 3;
		final int SORT_KEY = 4;
	}

	private ExpandableListView m_LV_FriendsList;
	/**
	 * Static and set in onCreateView, because the static adapter and its QueryHandler read it;
	 * they need onCreateView to have run first.
	 */
	private static Common mApp;
	/**
	 * Scroll position saved in onDestroy and reapplied once by init: Course is the first visible
	 * adapter position, Fine is that row's top offset in pixels, and -1 means nothing saved.
	 */
	private static int mLastListPosFine = -1;
	private static int mLastListPosCourse = -1;	
	/**
	 * Group position currently expanded; the expand listener collapses it when a different group
	 * opens.
	 */
	private int lastExpandedPosition = -1;
	/**
	 * Contact id of the last clicked group; child clicks rebuild the pick for this contact, so it
	 * must come from the group click that expanded those children.
	 */
	private long lastExpandedGroupId = -1;
	
	/**
	 * Static so that the static adapter class and its QueryHandler can reach the adapter and the
	 * context.
	 */
	private static friendsListAdapter	mAdapter;
	private static Context 			m_CNT_Context;
	/**
	 * The cursor the adapter currently holds; the adapter's changeCursor keeps it in step and
	 * compares against it to skip swaps.
	 */
	private Cursor 						mFriendsCursor;	
	/**
	 * Contact id to the address text sent for that contact: its only address, or its ticked
	 * addresses joined by separator. A contact is picked exactly when its key is present.
	 */
	private static HashMap<String,String> m_L_Checked_EmailAddresses = new HashMap<String,String>();
	/**
	 * Email row id to that row's address, for each ticked child row.
	 */
	private static HashMap<String,String> m_L_Checked_EmailAddressesChild = new HashMap<String,String>();
	/**
	 * The trimming code drops the last two characters of a joined string, so this must stay two
	 * characters long.
	 */
	private String separator = ", ";
	
	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
		RelativeLayout a_ViewFlipper = (RelativeLayout) a_LI_Inflater.inflate(R.layout.list_invite, a_VG_Container, false);
		
		m_CNT_Context = getActivity();
		mApp = (Common)m_CNT_Context.getApplicationContext();
		
		// The Send button is a static field of Activity_InviteMessage, so each view creation
		// replaces its listener; with no picked contact it shows an alert instead of sending.
		Activity_InviteMessage.btnSend.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				if(m_L_Checked_EmailAddresses.size()>0) {
					sendEmail("");
				} else {
					Activity_Invite.NoContactsAlert(m_CNT_Context, 
							getResources().getString(R.string.title_invite_friends_), 
							getResources().getString(R.string.title_invite_friends_empty_message) 
							);
				}
			}
		});		
		
		m_LV_FriendsList = (ExpandableListView) a_ViewFlipper.findViewById(R.id.list_friends);
		m_LV_FriendsList.setGroupIndicator(null);
		m_LV_FriendsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		// Three identical grey stops give a flat one-pixel grey divider.
		int[] colors = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0") };
		m_LV_FriendsList.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, colors));
		m_LV_FriendsList.setDividerHeight(1);

	        // Keep only one group expanded at a time
	        m_LV_FriendsList.setOnGroupExpandListener(new OnGroupExpandListener() {
	            @Override
	            public void onGroupExpand(int groupPosition) {
	                // Collapses the previous group so at most one contact's addresses are open.
	                if(lastExpandedPosition != -1
	                        && groupPosition != lastExpandedPosition){
	                	m_LV_FriendsList.collapseGroup(lastExpandedPosition);
	                }
	                lastExpandedPosition = groupPosition;
	            }
	        });				
		
		m_LV_FriendsList.setOnGroupClickListener(new OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Looks up all email rows of the clicked contact. More than one row returns false
				// so the list expands the group and the user ticks addresses; exactly one row
				// toggles the pick with that address and returns true, so the group is not
				// expanded; zero rows toggles nothing but still returns true.
				boolean res = false;
				lastExpandedGroupId = id;
				ContentResolver cr = m_CNT_Context.getContentResolver();
				Cursor c = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[] { ""+id }, null);
				
				if (c.getCount() > 1) { res = false; c.close(); }
				else {
					if(c.moveToFirst()) {
						if(m_L_Checked_EmailAddresses.get(""+id) != null) {
							m_L_Checked_EmailAddresses.remove(""+id);
						} else {
							m_L_Checked_EmailAddresses.put(""+id, c.getString(c.getColumnIndex(Email.ADDRESS)));
						}
						// Rebinds the rows so the check mark and second line follow the new pick
						// state.
						mAdapter.notifyDataSetChanged();
					}
					c.close(); res = true;
				}
				return res;
			}
		});	
		
		m_LV_FriendsList.setOnChildClickListener(new OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// First toggles this child in the child map, reading its address by email row id.
				if(m_L_Checked_EmailAddressesChild.get(""+id) == null) {
					Cursor tempcursor = m_CNT_Context.getContentResolver().query(Email.CONTENT_URI, null, Email._ID + " = ?", new String[] { ""+id }, null);
					if(tempcursor.moveToFirst()) {
						String phone = tempcursor.getString(tempcursor.getColumnIndex(Email.ADDRESS));
						m_L_Checked_EmailAddressesChild.put(""+id, phone);
					};tempcursor.close();
				} else {
					m_L_Checked_EmailAddressesChild.remove(""+id);					
				}				
				Cursor tempcursor = m_CNT_Context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[] { ""+lastExpandedGroupId }, null);
				if (tempcursor.moveToFirst()) {
					String email =""; 
					do {
						String email_id = tempcursor.getString(tempcursor.getColumnIndex(Email._ID));
						if(m_L_Checked_EmailAddressesChild.get(email_id) != null) {
							email += tempcursor.getString(tempcursor.getColumnIndex(Email.ADDRESS))+separator; 
						}
					} while (tempcursor.moveToNext());
					tempcursor.close(); 
					// The length check keeps substring from running on an empty string; otherwise
					// it cuts the trailing separator.
					if(email.length()>2) { email = email.substring(0, email.length()-2); }
					// a contact with none of its addresses ticked is not picked, so Send asks for one
					if (email.isEmpty()) { m_L_Checked_EmailAddresses.remove(""+lastExpandedGroupId); }
					else { m_L_Checked_EmailAddresses.put(""+lastExpandedGroupId,email); }
				};
				mAdapter.notifyDataSetChanged();
				// Consumes the click so the list does no default child handling.
				return true;
			}
		});		
		
		ListView lv = m_LV_FriendsList;
		lv.setOnCreateContextMenuListener(this);
		lv.setTextFilterEnabled(true);
		// An adapter kept by the activity across a configuration change is reused with its cursor
		// instead of querying again.
		mAdapter = (friendsListAdapter) ((Activity) m_CNT_Context).getLastNonConfigurationInstance();
		if (mAdapter == null) {
			// Starts with no cursor and empty from/to mappings, because bindGroupView and
			// bindChildView fill every view themselves.
			mAdapter = new friendsListAdapter(((Activity) m_CNT_Context).getApplication(), this, null, R.layout.list_row_friends_add, new String[] {}, new int[] {}, R.layout.list_row_friends_add_child, new String[] {}, new int[] {});
			m_LV_FriendsList.setAdapter(mAdapter);
			((Activity) m_CNT_Context).setTitle(R.string.working_albums);
			// Async query; the result reaches init through QueryHandler.onQueryComplete.
			getFriendsCursor(mAdapter.getQueryHandler(), null, null);
		} else {
			// Points the adapter's static fragment reference at this instance before any query
			// callback or cursor swap runs.
			mAdapter.setActivity(this);
			m_LV_FriendsList.setAdapter(mAdapter);
			// A cursor still held is rebuilt by init; with none, the contacts are queried again.
			mFriendsCursor = mAdapter.getCursor();
			if (mFriendsCursor != null) {
				init(mFriendsCursor);
			} else {
				getFriendsCursor(mAdapter.getQueryHandler(), null, null);
			}
		}
		
		return(a_ViewFlipper);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The pick maps are static and outlive a fragment instance, so a new instance starts with
		// nothing picked.
		m_L_Checked_EmailAddresses.clear();
		m_L_Checked_EmailAddressesChild.clear();
	}
	
	@Override 
	public void onDestroy() {
		ListView lv = m_LV_FriendsList;
		if (lv != null) {
			// Saves the scroll position into the static fields that init reads when the list is
			// rebuilt.
			mLastListPosCourse = lv.getFirstVisiblePosition();
			View cv = lv.getChildAt(0);
			if (cv != null) {
				mLastListPosFine = cv.getTop();
			}
		}

		if (mAdapter != null) {
			// Drops the adapter's cursor through its changeCursor; with mAdapter null, init
			// ignores a query result that arrives afterwards.
			mAdapter.changeCursor(null);
		}
		mAdapter = null;

		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mApp.updateInviteMessageTabView(1);
	}
		
	protected void sendEmail(String email) {
		String phone = ""; for (String key : m_L_Checked_EmailAddresses.keySet()) { phone = phone+ m_L_Checked_EmailAddresses.get(key)+separator; }
		if(phone.length()>2) { phone = phone.substring(0, phone.length()-2); }
		phone.split(separator);

		// The subject uses the COLUMN_FIRSTNAME field of the user row returned by findProduct.
		InfoUser product = mApp.getDBAccessHelper().dbUser.findProduct();
		
		// The subject is URI-encoded; the body is the invite string filled with the promo value,
		// converted from HTML, and appended as its text.
		String uriText =
		    "mailto:" + phone + 
		    "?subject=" + Uri.encode(m_CNT_Context.getResources().getString(R.string.invitation_from)+product.COLUMN_FIRSTNAME) + 
		    "&body=" + Html.fromHtml(String.format(m_CNT_Context.getResources().getString(R.string.invite_message_email),mApp.getMyPromo()));

		Uri uri = Uri.parse(uriText);

		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(uri);
		// The chooser opens only if some app handles an ACTION_SENDTO mailto intent; the event
		// below is recorded either way.
		if (sendIntent.resolveActivity(m_CNT_Context.getPackageManager()) != null) {
		    startActivity(Intent.createChooser(sendIntent, "Send Invitation"));
		}

		mApp.Mixpanel_Invite("Sent Email");
	}
		
	/**
	 * Keeps only contacts with at least one email row, copying each one's id and name into a
	 * two-column MatrixCursor. getString(0) and getString(1) rely on getFriendsCursor's column
	 * order of _ID then DISPLAY_NAME. The source cursor is closed after the swap, since its rows
	 * are already copied. Does nothing once onDestroy has cleared the adapter.
	 */
	public void init(Cursor c) {
		if (mAdapter != null) { 
			MatrixCursor newCursor = new MatrixCursor( new String[] { "_id","display_name" } );
			if (c.moveToFirst()) { 
				do {
					Cursor tempcursor = m_CNT_Context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[] { c.getString(c.getColumnIndex(Contacts._ID)) }, null);
	       		if(tempcursor.moveToFirst()) { newCursor.addRow(new Object[]{c.getString(0), c.getString(1)}); }; 
	       		if(tempcursor != null) { tempcursor.close(); }
				} while(c.moveToNext());}
			mAdapter.changeCursor(newCursor);
			c.close();
			// changeCursor has just set mFriendsCursor, so it is null here only when the activity
			// is finishing and the new cursor was closed.
			if (mFriendsCursor == null) { ((Activity) m_CNT_Context).closeContextMenu(); } 
			else {
				// Restores the saved scroll position once, then marks it used.
				if (mLastListPosCourse >= 0) {
					m_LV_FriendsList.setSelectionFromTop(mLastListPosCourse, mLastListPosFine);
					mLastListPosCourse = -1;
				}
			}
		}
	}

	/**
	 * Group rows come from the cursor given to changeCursor; each group's children come from
	 * getChildrenCursor. Section lookups go to mIndexer.
	 */
	static class friendsListAdapter extends SimpleCursorTreeAdapter implements SectionIndexer {
		static class QueryHandler extends AsyncQueryHandler {
			QueryHandler(ContentResolver res) {
				super(res);
			}

			/**
			 * Hands the async query result to whichever fragment mActivity holds, then dismisses
			 * the progress dialog.
			 */
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				mActivity.init(cursor);
				mApp.dismissProgressDialog();
			}
		}

		/**
		 * Column index of display_name in the current group cursor, used for the row title and the
		 * indexer.
		 */
		private int mFriendNameIdx;
		private AlphabetIndexer mIndexer;

		/**
		 * Last filter text and whether it has been run; runQueryOnBackgroundThread uses them to
		 * reuse the cursor for a repeated filter.
		 */
		private String mConstraint = null;
		private boolean mConstraintIsValid = false;
		private final Resources mResources;
		/**
		 * Static so the static QueryHandler can reach the fragment; setActivity repoints it after
		 * reuse.
		 */
		private static Activity_Tab_Invite_Message_Email mActivity;
		private AsyncQueryHandler mQueryHandler;
		
		static class ViewHolderChild {
			TextView 	myText;
			ImageView 	menu;
		}

		static class ViewHolder {
			TextView 	line1;
			TextView 	line2;
			ImageView 	play_indicator;
			ImageView 	icon; 
			ImageView 	menu; 
		}
		
		/**
		 * Given a null cursor, getColumnIndices does nothing, so the indexer is built when the
		 * first non-null cursor arrives.
		 */
		friendsListAdapter(Context context, Activity_Tab_Invite_Message_Email currentactivity, Cursor cursor, int glayout, String[] gfrom, int[] gto, int clayout,String[] cfrom, int[] cto) {
			super(context, cursor, glayout, gfrom, gto, clayout, cfrom, cto);
			mActivity = currentactivity;
			mQueryHandler = new QueryHandler(context.getContentResolver());
			mResources = context.getResources();
			getColumnIndices(cursor);
		}

		/**
		 * A null cursor leaves the previous index and indexer as they were; the indexer is built
		 * once and later only repointed at new cursors.
		 */
		private void getColumnIndices(Cursor cursor) {
			if (cursor != null) {
				mFriendNameIdx = cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
				if (mIndexer != null) {
					mIndexer.setCursor(cursor);
				} else {
					mIndexer = new MusicAlphabetIndexer(cursor, mFriendNameIdx, mResources.getString(R.string.fast_scroll_alphabet));
				}
			}
		}

		public void setActivity(Activity_Tab_Invite_Message_Email newactivity) {
			mActivity = newactivity;
		}

		public AsyncQueryHandler getQueryHandler() {
			return mQueryHandler;
		}
		
		@Override
		public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
			View v = super.newGroupView(context, cursor, isExpanded, parent);
			ViewHolder vh = new ViewHolder();
			vh.line1 = (TextView) v.findViewById(R.id.line1);
			vh.line2 = (TextView) v.findViewById(R.id.line2);
			vh.line1.setTextColor(Common.FC_PRIMARY_COLOR);
			vh.line2.setTextColor(Common.FC_PRIMARY_COLOR);		
			vh.play_indicator = (ImageView) v.findViewById(R.id.play_indicator);
			vh.icon = (ImageView) v.findViewById(R.id.icon);
			vh.menu = (ImageView) v.findViewById(R.id.imageButtonMenu);
			v.setTag(vh);			
			return v;
		}
		
		@Override
		public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
			View v = super.newChildView(context, cursor, isLastChild, parent);
			ViewHolderChild vh = new ViewHolderChild();
			vh.myText = (TextView) v.findViewById(R.id.myText);
			vh.myText.setTextColor(Common.FC_PRIMARY_COLOR);
			vh.menu = (ImageView) v.findViewById(R.id.imageButtonMenu);
			v.setTag(vh);			
			return v;
		}

		@Override
		public void bindGroupView(View view, Context context, Cursor cursor, boolean isexpanded) {
			ViewHolder vh = (ViewHolder) view.getTag();
			vh.line1.setTypeface(Common.FC_PRIMARY_FONT);
			vh.line2.setTypeface(Common.FC_SECONDARY_FONT);			
			String name = cursor.getString(mFriendNameIdx);
			// Blank or missing names show "NO NAME"; other names are upper-cased in the default
			// locale.
			if(name == null || name.trim().isEmpty()) { vh.line1.setText("NO NAME"); } else { vh.line1.setText( name.toUpperCase(Locale.getDefault())); }
			String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
			
			// The second line first shows the contact's first address; the pick check below
			// decides whether it is visible or replaced.
			Cursor tempcursor = m_CNT_Context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[] { id }, null);
       		if(tempcursor.moveToFirst()) { 
       			vh.line2.setText(""+tempcursor.getString(tempcursor.getColumnIndex(Email.ADDRESS)));				
       		} else { 
       			vh.line2.setText(""); 
       		}; 
       		if(tempcursor != null) { tempcursor.close(); }
			
			ImageView iv = vh.icon;
			vh.icon.setImageBitmap(null);
    		// The group cursor's _id must parse as a long to build the contact URI for the photo
    		// lookup.
    		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(id));
    		InputStream input = Contacts.openContactPhotoInputStream(m_CNT_Context.getContentResolver(), uri);
    		if (input != null) { 
    			iv.setImageBitmap(BitmapFactory.decodeStream(input)); 
    		} else { 
    			// Tint the default avatar with a colour derived from the name
    			iv.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_profile_icon_male));
    			Drawable levelIcon = iv.getBackground();
    			String nme = mApp.md5(vh.line1.getText().toString());
    			// Takes the first six characters of the string mApp.md5 returns for the shown name
    			// as three hex pairs. Example: a string starting "a1b2c3" gives red 161, green
    			// 178, blue 195, at alpha 128.
    			int color = Color.argb(128, (int) Long.parseLong(nme.substring(0, 2),16),(int) Long.parseLong(nme.substring(2, 4),16),(int) Long.parseLong(nme.substring(4, 6),16));
    			// mutate() gives this row's drawable its own state, so the tint does not spread to
    			// other uses of the same icon.
    			levelIcon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    		}   		
			
			Drawable myIcon = ContextCompat.getDrawable(context, R.drawable.ic_check);
			// The check icon is scaled to 36 by 36 pixels; the cast needs ic_check to load as a
			// BitmapDrawable.
			Bitmap bitmapResized = Bitmap.createScaledBitmap(((BitmapDrawable) myIcon).getBitmap(), 36, 36, false);
			Drawable myIcon1 = new BitmapDrawable(context.getResources(), bitmapResized);
			myIcon1.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
			vh.menu.setImageBitmap(null);
			vh.menu.setBackground(null);
			vh.menu.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
			vh.menu.setImageDrawable(myIcon1);

			// A picked contact shows the check mark, and its second line is replaced with the
			// addresses being sent; an unpicked one hides both, so the first-address text set
			// above stays hidden.
			if(m_L_Checked_EmailAddresses.get(""+id) != null) {
				if(!m_L_Checked_EmailAddresses.get(""+id).equals("")) { vh.menu.setVisibility(View.VISIBLE); vh.line2.setVisibility(View.VISIBLE); vh.line2.setText(""+m_L_Checked_EmailAddresses.get(""+id)); } else { vh.menu.setVisibility(View.GONE); vh.line2.setVisibility(View.GONE); }
			} else { vh.menu.setVisibility(View.GONE); vh.line2.setVisibility(View.GONE); }
		}

		@Override
		public void bindChildView(View view, Context context, Cursor cursor, boolean islast) { 
			ViewHolderChild vh = (ViewHolderChild) view.getTag();
			vh.myText.setTypeface(Common.FC_PRIMARY_FONT);
			String phoneNo = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
			final int type = cursor.getInt(cursor.getColumnIndexOrThrow(Email.TYPE));
			String phoneType = "Other"; 
	        // Per ContactsContract, 1 is TYPE_HOME, 2 TYPE_WORK and 4 TYPE_MOBILE; 3 (TYPE_OTHER),
	        // custom and any other value show "Other".
	        switch (type) {
            case 1:  phoneType = "Home";    break;
	        case 2:  phoneType = "Work";    break;
	        case 4:  phoneType = "Mobile";  break; }
			vh.myText.setText(phoneType+": "+phoneNo);
			
			Drawable myIcon = ContextCompat.getDrawable(context, R.drawable.ic_check);
			Bitmap bitmapResized = Bitmap.createScaledBitmap(((BitmapDrawable) myIcon).getBitmap(), 36, 36, false);
			Drawable myIcon1 = new BitmapDrawable(context.getResources(), bitmapResized);
			vh.menu.setImageBitmap(null);
			vh.menu.setBackground(null);
			myIcon1.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
			vh.menu.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
			vh.menu.setImageDrawable(myIcon1);
			
			String id = cursor.getString(cursor.getColumnIndex(Email._ID));
			// The check mark shows only for email rows present in the child map with a non-empty
			// address.
			if(m_L_Checked_EmailAddressesChild.get(""+id) != null) {
				if(!m_L_Checked_EmailAddressesChild.get(""+id).equals("")) { vh.menu.setVisibility(View.VISIBLE); } else{vh.menu.setVisibility(View.GONE); }
			} else{vh.menu.setVisibility(View.GONE); }
		}
		
		@Override
		public void changeCursor(Cursor cursor) {
			// While the activity is finishing, the incoming cursor is closed and treated as null,
			// so no new cursor stays attached.
			if (((Activity) m_CNT_Context).isFinishing() && cursor != null) {
				cursor.close();
				cursor = null;
			}
			// A cursor that is already current causes no swap; otherwise the fragment's field, the
			// column index, the indexer and the adapter all move to it.
			if (cursor != mActivity.mFriendsCursor) {
				mActivity.mFriendsCursor = cursor;
				getColumnIndices(cursor);
				super.changeCursor(cursor);
			}
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			String s = constraint != null ? constraint.toString() : null;
			Cursor cursor;
			if (mConstraintIsValid && (s == null && mConstraint == null || s != null && s.equals(mConstraint))) {
				cursor = getCursor();
			} else {
				cursor = getFriendsCursor(null, s, null);
				mConstraint = s;
				mConstraintIsValid = true;
			}
			return cursor;
		}

		@Override
		public Object[] getSections() {
			return mIndexer.getSections();
		}

		@Override
		public int getPositionForSection(int section) {
			return mIndexer.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
		
		@Override
		protected Cursor getChildrenCursor(Cursor friendCursor) {
	    	ContentResolver cr = m_CNT_Context.getContentResolver(); long id = friendCursor.getLong(friendCursor.getColumnIndexOrThrow(Contacts._ID)); 
	       Cursor c = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", (new String[]{ "" + id }),null);        	       
	        
	        return c;
	    }
	}
	
	/**
	 * A non-empty filter switches to the contacts filter URI with the text encoded. The async path
	 * returns null, because its result comes back through the handler.
	 */
	private static Cursor getFriendsCursor(AsyncQueryHandler async, String filter, String where) {
		ContentResolver cr = m_CNT_Context.getContentResolver();
		String[] cols = { Contacts._ID, Contacts.DISPLAY_NAME };
		Cursor ret = null;
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		if (!TextUtils.isEmpty(filter)) {
			uri = Uri.withAppendedPath(ContactsQuery.FILTER_URI, Uri.encode(filter));
		}

		// The async path queries _id and display_name with the caller's where clause, and token 0.
		// The sync path runs the same query directly.
		if (async != null) {
			async.startQuery(0, null, uri, cols, where, null, ContactsQuery.SORT_ORDER);
		} else {
			ret = cr.query(uri, cols, where, null, ContactsQuery.SORT_ORDER);
		}
		return ret;
	}
}
