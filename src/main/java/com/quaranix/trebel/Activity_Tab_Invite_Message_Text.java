/*
 * Shows the device's contacts that have phone numbers in an expandable list and sends an SMS
 * invite to the numbers the user picks. Each group row is a contact and each child row is one of
 * its phone rows. Tapping a single-number contact toggles it at once, while a contact with several
 * numbers expands so that numbers can be toggled one by one. Picks live in two static maps that
 * the adapter reads while binding rows and that the host's Send button reads in sendSMS.
 * onCreateView must set the static context and application before any query, because the adapter's
 * static helpers and the async callback depend on them.
 */
package com.quaranix.trebel;

import static com.quaranix.trebel.utils.player.Utils.Common.FC_BACKGROUND_COLOR;
import static com.quaranix.trebel.utils.player.Utils.Common.FC_PRIMARY_COLOR;
import static com.quaranix.trebel.utils.player.Utils.Common.FC_PRIMARY_FONT;
import static com.quaranix.trebel.utils.player.Utils.Common.FC_SECONDARY_FONT;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.quaranix.trebel.utils.player.MusicAlphabetIndexer;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class Activity_Tab_Invite_Message_Text extends Fragment {

	/**
	 * Position of the only expanded group, or -1 when none has been expanded yet.
	 */
	private int lastExpandedPosition = -1;
	private long lastExpandedGroupId = -1;
	/**
	 * Joins several numbers into one SMS address; both possible values are two characters long,
	 * which the trailing trim in sendSMS and onChildClick relies on.
	 */
	private String separator ="; ";
	private ExpandableListView m_LV_FriendsList;	
	/**
	 * Static so the nested adapter's query callback and the click listeners reach the same
	 * instance; nulling it in onDestroy makes init do nothing.
	 */
	private static friendsListAdapter mAdapter;
	private boolean mAdapterSent;
	/**
	 * Set in onCreateView and used by the static query helpers, so those helpers only work after
	 * the view has been created.
	 */
	private static Context m_CNT_Context;
	private static Common mApp;
	/**
	 * Saved scroll state: first visible position and that row's top offset, restored once by init;
	 * -1 means nothing to restore.
	 */
	private static int mLastListPosCourse = -1;
	private static int mLastListPosFine = -1;
	private Cursor mFriendsCursor;
	
	boolean mIsUnknownGenres;

	/**
	 * Contact id mapped to the text shown and sent for that contact: one number, or several joined
	 * by the separator.
	 */
	private static HashMap<String, String> m_L_Checked_PhoneNumbers = new HashMap<String, String>();
	/**
	 * Phone row id mapped to its number, holding the numbers picked one by one under an expanded
	 * contact.
	 */
	private static HashMap<String, String> m_L_Checked_PhoneNumbersChild = new HashMap<String, String>();
	
	/**
	 * With a handler, starts an async query over every contact sorted by sort key and returns
	 * null, so the result arrives later in QueryHandler.onQueryComplete. Without one, it queries
	 * at once and returns the cursor. A non-empty filter switches to the contacts filter URI with
	 * the encoded text appended.
	 */
	private static Cursor getFriendsCursor(AsyncQueryHandler async, String filter, String where) {
		String[] cols = new String[] {
				Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY
        };
		ContentResolver cr = m_CNT_Context.getContentResolver();
		
		Uri uri = Contacts.CONTENT_URI;
		if (!TextUtils.isEmpty(filter)) {
			uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(filter));
		}
		Cursor ret = null;
		if (async != null) {
			async.startQuery(0, null, uri, cols, where, null, Contacts.SORT_KEY_PRIMARY);
		} else {
			// The synchronous path queries the (possibly filtered) contacts URI with the email
			// fragment's projection. It keeps visible contacts with a non-empty name and a phone
			// number, sorted by SORT_KEY_PRIMARY.
			ret = cr.query(uri, Activity_Tab_Invite_Message_Email.ContactsQuery.PROJECTION, Contacts.DISPLAY_NAME_PRIMARY + "<>'' AND " + Contacts.IN_VISIBLE_GROUP + "=1 AND " + Contacts.HAS_PHONE_NUMBER + "=1", null, Contacts.SORT_KEY_PRIMARY);
		}
		return ret;
	}
	/**
	 * Tree adapter whose groups come from the contact cursor and whose children come from a fresh
	 * phone query per contact. The row views are filled by hand because the column mappings passed
	 * in are empty.
	 */
	static class friendsListAdapter extends SimpleCursorTreeAdapter implements SectionIndexer {
		static class ViewHolderChild {
			ImageView menu;
			TextView myText;
		}
		static class ViewHolder {
			ImageView icon;
			ImageView menu;
			ImageView play_indicator;
			TextView line1;
			TextView line2;
		}
		/**
		 * Static, so the query callback can reach the current fragment; setActivity re-points it
		 * when an adapter is reused.
		 */
		private static Activity_Tab_Invite_Message_Text mActivity;
		private AsyncQueryHandler mQueryHandler;
		private String mConstraint = null;
		private boolean mConstraintIsValid = false;
		private final Resources mResources;

		private AlphabetIndexer mIndexer;
		private int mFriendNameIdx;
		/**
		 * Constructor
		 * 
		 * @param context The context where the ListView associated with this
		 *            adapter is running
		 * @param a_Cursor The fragment that owns this adapter
		 * @param c The database cursor. Can be null if the cursor is not
		 *            available yet.
		 * @param cgl A layout resource defining the look for a group
		 * @param cgfrom An array of column names that will be used to populate
		 *            the groups.
		 * @param cgto The group views that should display column in the
		 *            "cgfrom" parameter. These should all be TextViews. The
		 *            first N views in this list are given the values of the
		 *            first N columns in the from parameter.
		 * @param cl A layout resource defining the look for a child
		 * @param cfrom An array of column names that will be used to populate
		 *            the childs.
		 * @param cto The child views that should display column in the "cfrom"
		 *            parameter. These should all be TextViews. The first N
		 *            views in this list are given the values of the first N
		 *            columns in the from parameter.
		 */
		friendsListAdapter(Context context, Activity_Tab_Invite_Message_Text a_Cursor, Cursor c, int cgl, String[] cgfrom, int[] cgto,
				int cl, String[] cfrom, int[] cto) {
			super(context, c, cgl, cgfrom, cgto, cl, cfrom, cto);
			mActivity = a_Cursor;
			mQueryHandler = new QueryHandler(context.getContentResolver());
			mResources = context.getResources();
			
			getColumnIndices(c);
		}
		/**
		 * A null cursor leaves the name index and indexer unchanged. The indexer is built once and
		 * later only re-pointed to each new cursor.
		 */
		private void getColumnIndices(Cursor cursor) {
			if (cursor != null) {
				mFriendNameIdx = cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME_PRIMARY);
				
				if (mIndexer != null) {
					mIndexer.setCursor(cursor);
				} else {
					mIndexer = new MusicAlphabetIndexer(cursor, mFriendNameIdx, mResources.getString(R.string.fast_scroll_alphabet));
				}
			}
		}
		public void setActivity(Activity_Tab_Invite_Message_Text newactivity) {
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
			vh.line1.setTextColor(FC_PRIMARY_COLOR);
			vh.line2.setTextColor(FC_PRIMARY_COLOR);
			vh.play_indicator = (ImageView) v.findViewById(R.id.play_indicator);
			vh.icon = (ImageView) v.findViewById(R.id.icon);
			vh.icon.setPadding(0, 0, 1, 0);
			vh.menu = (ImageView) v.findViewById(R.id.imageButtonMenu);
			v.setTag(vh);
			return v;
		}
		
		@Override
		public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
			View v = super.newChildView(context, cursor, isLastChild, parent);
			ViewHolderChild vh = new ViewHolderChild();

			vh.myText = (TextView) v.findViewById(R.id.myText);
			vh.myText.setTextColor(FC_PRIMARY_COLOR);
			vh.menu = (ImageView) v.findViewById(R.id.imageButtonMenu);
			v.setTag(vh);
			return v;
		}
		/**
		 * Fills a contact row. The name is upper-cased, or "NO NAME" when it is blank. The icon is
		 * the contact photo or a tinted placeholder, and the check mark and second line follow the
		 * picked-contacts map.
		 */
		@Override
		public void bindGroupView(View view, Context context, Cursor cursor, boolean isexpanded) {
			ViewHolder vh = (ViewHolder) view.getTag();
			vh.line1.setTypeface(FC_PRIMARY_FONT);
			vh.line2.setTypeface(FC_SECONDARY_FONT);

			String name = cursor.getString(mFriendNameIdx);
			if (name.trim().isEmpty()) {
				vh.line1.setText("NO NAME");
			} else {
				vh.line1.setText(name.toUpperCase(Locale.getDefault()));
			}

			// The contact id doubles as the key into the picked-contacts map and as the filter for
			// the phone query.
			String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
			Cursor tempcursor = m_CNT_Context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
			if (tempcursor.moveToFirst()) {
				vh.line2.setText(""+tempcursor.getString(tempcursor.getColumnIndex(CommonDataKinds.Phone.NUMBER)));
			} else {
				vh.line2.setText("");
			}
			if (tempcursor != null) {
				tempcursor.close();
			}
			
			ImageView iv = vh.icon;
			vh.icon.setImageBitmap(null);
			
			// Builds the contact URI so the stored photo can be streamed; a null stream means
			// there is no photo and the placeholder is used.
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(m_CNT_Context.getContentResolver(), uri);
			if (input != null) {
				iv.setImageBitmap(BitmapFactory.decodeStream(input));
			} else {           
				iv.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_profile_icon_male));
				Drawable levelIcon = iv.getBackground();
				// Tint the placeholder with a colour derived from the name's hash
				String nme = mApp.md5(vh.line1.getText().toString());
				// Reads the first six characters of the md5 result as three hex pairs for red,
				// green and blue at half alpha; for example, "a1ff03..." gives red 161, green 255
				// and blue 3.
				int color = Color.argb(128, (int)Long.parseLong(nme.substring(0, 2),16), (int)Long.parseLong(nme.substring(2, 4),16), (int)Long.parseLong(nme.substring(4, 6),16));
				levelIcon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
				
			}
			// The check icon is scaled to 36 by 36 pixels and tinted with the primary colour on
			// every bind.
			Drawable myIcon = ContextCompat.getDrawable(context, R.drawable.ic_check);
			Bitmap bitmapOrg = ((BitmapDrawable) myIcon).getBitmap();
			Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapOrg, 36, 36, false);
			myIcon = new BitmapDrawable(context.getResources(), bitmapResized);
			myIcon.setColorFilter(mApp.getColorFilter(FC_PRIMARY_COLOR));
			vh.menu.setImageBitmap(null);
			vh.menu.setBackground(null);
			vh.menu.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
			vh.menu.setImageDrawable(myIcon);
			// A non-empty entry shows the check and replaces the second line with the stored
			// numbers; a missing or empty entry hides both, so the phone text set above is never
			// visible.
			if (m_L_Checked_PhoneNumbers.get(""+id) != null) {
				if (!m_L_Checked_PhoneNumbers.get(""+id).equals("")) {
					vh.menu.setVisibility(View.VISIBLE);
					vh.line2.setVisibility(View.VISIBLE);
					vh.line2.setText(m_L_Checked_PhoneNumbers.get(""+id));
				} else {
					vh.menu.setVisibility(View.GONE);
					vh.line2.setVisibility(View.GONE);
				}
			} else {
				vh.menu.setVisibility(View.GONE);
				vh.line2.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows one phone row as "Type: number", for example "Mobile: 12345"; any type outside the
		 * five handled becomes "Other". The check mark is shown only when this phone row id is in
		 * the child map.
		 */
		@Override
		public void bindChildView(View view, Context context, Cursor cursor, boolean islast) {
			ViewHolderChild vh = (ViewHolderChild) view.getTag();
			vh.myText.setTypeface(FC_PRIMARY_FONT);

			String phoneNo = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
			String phoneType = "Other";
			
			int type = cursor.getInt(cursor.getColumnIndexOrThrow(CommonDataKinds.Phone.TYPE));
			switch (type) {
			case CommonDataKinds.Phone.TYPE_HOME:
				phoneType = "Home";
				break;
			case CommonDataKinds.Phone.TYPE_MOBILE:
				phoneType = "Mobile";
				break;
			case CommonDataKinds.Phone.TYPE_WORK:
				phoneType = "Work";
				break;
			case CommonDataKinds.Phone.TYPE_FAX_WORK:
				phoneType = "Work Fax";
				break;
			case CommonDataKinds.Phone.TYPE_FAX_HOME:
				phoneType = "Home Fax";
				break;
			}
			vh.myText.setText(phoneType+": "+phoneNo);

			Drawable myIcon = ContextCompat.getDrawable(context, R.drawable.ic_check);
			Bitmap bitmapOrg = ((BitmapDrawable) myIcon).getBitmap();
			Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapOrg, 36, 36, false);
			myIcon = new BitmapDrawable(context.getResources(), bitmapResized);
			myIcon.setColorFilter(mApp.getColorFilter(FC_PRIMARY_COLOR));
			vh.menu.setImageBitmap(null);
			vh.menu.setBackground(null);
			vh.menu.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
			vh.menu.setImageDrawable(myIcon);

			String id = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone._ID));
			if (m_L_Checked_PhoneNumbersChild.get(""+id) != null) {
				if (!m_L_Checked_PhoneNumbersChild.get(""+id).equals("")) {
					vh.menu.setVisibility(View.VISIBLE);
				} else {
					vh.menu.setVisibility(View.GONE);
				}
			} else {
				vh.menu.setVisibility(View.GONE);
			}
		}
		/**
		 * When the activity is finishing, the incoming cursor is closed and null is used instead.
		 * A swap only happens when the cursor differs from the fragment's, which also refreshes
		 * the name index and the indexer.
		 */
		@Override
		public void changeCursor(Cursor cursor) {
			if (((Activity) m_CNT_Context).isFinishing() && cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (cursor != mActivity.mFriendsCursor) {
				mActivity.mFriendsCursor = cursor;
				getColumnIndices(cursor);
				super.changeCursor(cursor);
			}
		}
		/**
		 * Reuses the current cursor when the filter text matches the previous one. Otherwise it
		 * runs the synchronous filtered query and remembers the text for next time.
		 */
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			String s = constraint.toString();
			Cursor cursor;
			if (mConstraintIsValid && ((s == null && mConstraint == null) || (s != null && s.equals(mConstraint)))) {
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
		
		/**
		 * Returns section 0 for every position, so only the section-to-position direction uses the
		 * indexer.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
		/**
		 * Children of a contact are all its phone rows from the data table, queried each time a
		 * group's children are needed.
		 */
		@Override
		protected Cursor getChildrenCursor(Cursor friendCursor) {
			ContentResolver cr = m_CNT_Context.getContentResolver();
			long id = friendCursor.getLong(friendCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

			Cursor c = cr.query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id + "" }, null);

			return c;
		}
		static class QueryHandler extends AsyncQueryHandler {
			QueryHandler(ContentResolver res) {
				super(res);
			}
			/**
			 * The async contacts query ends here and hands the raw cursor to init, which filters
			 * it, installs it and then dismisses the progress dialog.
			 */
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				mActivity.init(cursor);
				mApp.dismissProgressDialog();
			}
		}
	}

	/**
	 * Builds the address from every value in the picked-contacts map in HashMap order. For
	 * example, entries "111" and "222; 333" give "111; 222; 333" once the trailing separator is
	 * removed.
	 */
	protected void sendSMS() {
		
		String phone = "";
		for (String key : m_L_Checked_PhoneNumbers.keySet() ){
			phone += m_L_Checked_PhoneNumbers.get(key)+separator;
		}
		// Drops the last two-character separator; an empty map leaves the address empty.
		if (phone.length() > 2) {
			phone = phone.substring(0, phone.length() - 2);
		}
		// Opens the messaging app with the address and the invite text, which is the resource
		// string formatted with the user's promo value. If no activity handles the intent, the
		// exception is caught, nothing opens and no event is logged.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setData(Uri.parse("smsto:"));
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", phone);
		final String INVITE_MESSAGE_BODY = m_CNT_Context.getResources().getString(R.string.invite_message_sms);
		String mMessage = String.format(INVITE_MESSAGE_BODY, mApp.getMyPromo());
		smsIntent.putExtra("sms_body", mMessage);
		
		try {
			m_CNT_Context.startActivity(smsIntent);
			mApp.Mixpanel_Invite("Sent SMS");
		} catch (ActivityNotFoundException ex) {
		}

	}
	@Override
    public View onCreateView(
    		LayoutInflater a_LI_Inflater, 
    		ViewGroup a_VG_Container, 
    		Bundle a_B_SavedInstanceState) 
    {
		RelativeLayout a_ViewFlipper;
		
		// Inflate the content of the screen to be displayed
		a_ViewFlipper = 
	        (RelativeLayout) a_LI_Inflater.inflate(
	        		R.layout.list_invite,
	            	a_VG_Container,
	            	false);

		// The context and the application must be set first, because every query helper and click
		// handler below reads these statics.
		m_CNT_Context = getActivity();
		mApp = (Common) m_CNT_Context.getApplicationContext();
		
		// The Send button lives in the host activity; with no picked contacts it shows an alert
		// instead of sending.
		Activity_InviteMessage.btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_L_Checked_PhoneNumbers.size() > 0) {
					sendSMS();
				} else {
					Activity_Invite.NoContactsAlert(
							m_CNT_Context, getResources().getString(R.string.title_invite_friends_), getResources().getString(R.string.title_invite_friends_empty_message));
				}
			}
		});
		
		m_LV_FriendsList = (ExpandableListView) a_ViewFlipper.findViewById(R.id.list_friends);	
		m_LV_FriendsList.setGroupIndicator(null);
		m_LV_FriendsList.setBackgroundColor(FC_BACKGROUND_COLOR);
		// Three identical colours make the gradient a solid grey line one pixel high between rows.
		int[] colors = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")}; //full opacity
		GradientDrawable gradient = new GradientDrawable(
		        GradientDrawable.Orientation.RIGHT_LEFT, colors);
		m_LV_FriendsList.setDivider(gradient);
		m_LV_FriendsList.setDividerHeight(1);

		m_LV_FriendsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses the previously expanded group, so at most one contact is open at a
				// time.
				if(lastExpandedPosition != -1 
		                        && groupPosition != lastExpandedPosition){
					m_LV_FriendsList.collapseGroup(lastExpandedPosition);
		        }
				lastExpandedPosition = groupPosition;

			}
		});
		
		m_LV_FriendsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The group id is the contact's _id column, so it matches the keys used when
				// binding group rows.
				lastExpandedGroupId = id;

				boolean ret_val = true;
				ContentResolver cr = m_CNT_Context.getContentResolver();
				Cursor c = cr.query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id + "" }, null);
				// Returning false for a contact with more than one number lets the list expand it
				// so numbers can be picked one by one. For a single number the click is consumed
				// and the pick is toggled in the map.
				if (c.getCount() > 1) {
					ret_val = false;
					c.close();
				} else {
					if (c.moveToFirst()) {
						if (m_L_Checked_PhoneNumbers.get(""+id) != null) {
							m_L_Checked_PhoneNumbers.remove(""+id);
						} else {
							m_L_Checked_PhoneNumbers.put(""+id, c.getString(c.getColumnIndex(CommonDataKinds.Phone.NUMBER)));
						}
						mAdapter.notifyDataSetChanged();
					}
					c.close();
				}
				return ret_val;
			}
		});
		
		// Set the list item click listener for this screen
		m_LV_FriendsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Cursor tempcursor;
				Context mContext = m_CNT_Context;
				// The owning contact's id is taken from the adapter, because the child id is a
				// phone row id, not a contact id.
				lastExpandedGroupId = parent.getExpandableListAdapter().getGroupId(groupPosition);

				// An absent entry means the number is not yet picked, so its number is looked up
				// by phone row id and stored.
				if (m_L_Checked_PhoneNumbersChild.get(""+id) == null) {
					tempcursor = mContext.getContentResolver().query(
							CommonDataKinds.Phone.CONTENT_URI,      
						null,
						CommonDataKinds.Phone._ID + " = ?", // Where
						new String[] {""+id}, // Where parameters
						null);
					// Move the cursor to the first entry (should only be one)
					if (tempcursor.moveToFirst()) {
						String phone;
						
						phone = tempcursor.getString(tempcursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
						m_L_Checked_PhoneNumbersChild.put(""+id, phone);
					}
					tempcursor.close();

				} else {
					// Already checked: uncheck it
					m_L_Checked_PhoneNumbersChild.remove(""+id);
				}

				// Rebuild the group's entry from all its checked numbers
				tempcursor = mContext.getContentResolver().query(
						CommonDataKinds.Phone.CONTENT_URI,      
					null,
					CommonDataKinds.Phone.CONTACT_ID + " = ?", // Where
					new String[] {""+lastExpandedGroupId}, // Where parameters
					null);
				// This rebuilds the group entry from every checked phone row of the contact. For
				// example, checked "111" and "222" give "111; 222". If none are checked, the
				// entry is dropped, so Send no longer counts the contact as picked.
				if (tempcursor.moveToFirst()) {

					String phone = "";
					do {
						String phone_id = tempcursor.getString(tempcursor.getColumnIndex(BaseColumns._ID));
						if (m_L_Checked_PhoneNumbersChild.get(phone_id) != null) {
							phone += tempcursor.getString(tempcursor.getColumnIndex(CommonDataKinds.Phone.NUMBER))+separator;
						} 
					} while (tempcursor.moveToNext());
					
					tempcursor.close();
					// Removes the separator after the last number, leaving an empty string when no
					// row of the contact is picked.
					if (phone.length() > 2) {
						phone = phone.substring(0, phone.length() - 2);
					}
					if (phone.isEmpty()) {
						m_L_Checked_PhoneNumbers.remove(""+lastExpandedGroupId);
					} else {
						m_L_Checked_PhoneNumbers.put(""+lastExpandedGroupId, phone);
					}
				}
				mAdapter.notifyDataSetChanged();
				return true;
			}
		});
		ListView lv = m_LV_FriendsList;
		lv.setOnCreateContextMenuListener(this);
		lv.setTextFilterEnabled(true);
		// Reuses an adapter kept by the activity across a configuration change. Otherwise it
		// creates an adapter with no cursor and starts the async contacts query, whose callback
		// installs the data.
		mAdapter = (friendsListAdapter) ((Activity) m_CNT_Context).getLastNonConfigurationInstance();
		if (mAdapter == null) {
			mAdapter = new friendsListAdapter(
					((Activity) m_CNT_Context).getApplication(),
					this,
					null,
					R.layout.list_row_friends_add,
					new String[] {},
					new int[] {},
					R.layout.list_row_friends_add_child,
					new String[] {},
					new int[] {});
			m_LV_FriendsList.setAdapter(mAdapter);
			((Activity) m_CNT_Context).setTitle(R.string.working_albums);
			getFriendsCursor(mAdapter.getQueryHandler(), null, null);
		} else {
			// A reused adapter is re-pointed to this fragment, and its cursor is shown at once
			// through init, or queried again when it has none.
			mAdapter.setActivity(this);
			m_LV_FriendsList.setAdapter(mAdapter);
			
			mFriendsCursor = mAdapter.getCursor();
			
			if (mFriendsCursor != null) {
				init(mFriendsCursor);
			} else {
				getFriendsCursor(mAdapter.getQueryHandler(), null, null);
			}
		}
        return a_ViewFlipper;
    }
	/**
	 * Clearing the static maps means picks never carry over into a newly created fragment.
	 */
	@Override public void onCreate(Bundle icicle) { 
		super.onCreate(icicle); 
		m_L_Checked_PhoneNumbers.clear();
		m_L_Checked_PhoneNumbersChild.clear();
		// On one manufacturer's devices the numbers are joined with a comma instead of a
		// semicolon.
		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
			separator =  ", ";
		}
	}
	/**
	 * Saves the scroll position for the next init, releases the adapter's cursor, and clears the
	 * static adapter so that a late query callback does not fill a destroyed list.
	 */
	@Override
	public void onDestroy() {
		ListView lv = m_LV_FriendsList;
		if (lv != null) {
			mLastListPosCourse = lv.getFirstVisiblePosition();
			View cv = lv.getChildAt(0);
			if (cv != null) {
				mLastListPosFine = cv.getTop();
			}
		}
		if (!mAdapterSent && mAdapter != null) {
			mAdapter.changeCursor(null);
		}
		mAdapter = null;
		super.onDestroy();
		
	}
	@Override
    public void onResume() {
		super.onResume();
		mApp.updateInviteMessageTabView(0);
		
	}
	
	/**
	 * Copies into a new in-memory cursor only the contacts that have at least one phone row,
	 * running one phone query per contact. It then closes the input cursor and hands the copy to
	 * the adapter.
	 */
	public void init(Cursor c) {

		if (mAdapter != null) {
			// Keep only contacts that have at least one phone number
			MatrixCursor newCursor = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY });

			
            
            if (c.moveToFirst()) {
				do {
					Cursor tempcursor = m_CNT_Context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{c.getString(c.getColumnIndex(Contacts._ID))}, null);

					if (tempcursor.moveToFirst()) {
					    // Columns 0 and 1 are copied by position, so the input cursor must list
					    // the id first and the display name second, as the async query's
					    // projection does.
					    newCursor.addRow(new Object[] {c.getString(0), c.getString(1) });
					}
                    if (tempcursor != null) {
                    	tempcursor.close();
                    }
				} while (c.moveToNext());
            }
			c.close();
			mAdapter.changeCursor(newCursor);
			
			// After changeCursor, mFriendsCursor holds the new cursor unless the activity is
			// finishing, so the restore branch is the usual path.
			if (mFriendsCursor == null) {
				// Close the context menu, as we're in a temporary state now.
				((Activity) m_CNT_Context).closeContextMenu();
				
			} else if (mLastListPosCourse >= 0) {
				// Restores the saved scroll offset once, then resets the position to -1 so later
				// calls leave the scroll alone.
				m_LV_FriendsList.setSelectionFromTop(mLastListPosCourse, mLastListPosFine);
				mLastListPosCourse = -1;
			}
			
		}
	}
}
