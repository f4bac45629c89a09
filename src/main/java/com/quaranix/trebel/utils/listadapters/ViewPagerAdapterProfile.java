package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.quaranix.trebel.Activity_Preview;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.SendCoins;
import com.quaranix.trebel.utils.friendInfo;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ViewPagerAdapterProfile extends PagerAdapter {

	/**
	 * The pages live here for the adapter's lifetime, and the same View is given to the pager on
	 * every instantiateItem. A View can have only one parent, so destroyItem must remove it before
	 * it can be added again.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private Context m_CNT_Context;
	private Common mApp;
	// Profile view
	List<friendInfo> m_L_ListFriends;

	/**
	 * Create ViewPagerAdapter
	 * @param cnt Android context
	 * @param a_L_ListFriends friends shown by the pages
	 */
	public ViewPagerAdapterProfile(Context cnt, List<friendInfo> a_L_ListFriends) {
		m_CNT_Context = cnt;
		mApp = (Common)m_CNT_Context.getApplicationContext();
		// Profile view
		m_L_ListFriends = a_L_ListFriends;

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position){
		View v = views.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container,int position, Object object){
		container.removeView(views.get(position));
	}
	public int getCount(){
		return views.size();
	}
	public boolean isViewFromObject(View view, Object object){
		return (view == object);
	}

	public int addView(View v){
		return addView(v, views.size());
	}

	public int addView(View v, int position){
		// Inserting shifts later views by one but does not rebind them, and the listeners below
		// keep this position. Views and m_L_ListFriends must stay in the same order, and the
		// friend list needs an entry at this index.
		views.add(position, v);
		
		//LINEAR LAYOUT
		LinearLayout background = (LinearLayout) views.get(position).findViewById(R.id.mainBackground);
		background.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		
		// IMAGE BACKGROUND
		ImageView l_IV_lblImage = (ImageView)views.get(position).findViewById(R.id.imageView1);
		//TEXT ON IMAGE
		TextView l_TV_lblImageName = (TextView)views.get(position).findViewById(R.id.textViewName);
		// TEXT NAME
		TextView l_TV_lblName = (TextView)views.get(position).findViewById(R.id.textFirstLastName);
        // TEXT ADDRESS
        TextView l_TV_lblAddress = (TextView)views.get(position).findViewById(R.id.textAddress);
        // TEXT GROUP
        TextView l_TV_lblGroup = (TextView)views.get(position).findViewById(R.id.textGroup);
        // TEXT AGE GENDER
        TextView l_TV_lblAgeGender = (TextView)views.get(position).findViewById(R.id.textAgeSex);
        // BUTTON FOLOW UNFOLLOW
        final Button btn_Follow_Unfollow = (Button)views.get(position).findViewById(R.id.follow_unfollow);
        // BUTTON GIFT
        final ImageButton btn_sendGift = (ImageButton)views.get(position).findViewById(R.id.sendGift);
        // BUTTON MESSAGE
        final ImageButton btn_sendMessage = (ImageButton)views.get(position).findViewById(R.id.sendMessage);

		// TEXT LAST SEEN
		TextView l_TV_lblLastSeen = (TextView)views.get(position).findViewById(R.id.textLastSeen);

		//THIS PROPERTIES ARE SHARED BY ALL THE PROFILE VIEWS
		l_TV_lblLastSeen.setTextColor(Common.FC_DETAIL_COLOR);
		l_TV_lblLastSeen.setTypeface(Common.FC_SECONDARY_FONT);
		// We have to translate the timestamp to actual time
		l_TV_lblLastSeen.setText("Last seen: "
				+ mApp.lastSeen(m_L_ListFriends.get(position).friend.get("lastSeen")));
		
		l_TV_lblImageName.setTypeface(Common.FC_PRIMARY_FONT);
		String name = m_L_ListFriends.get(position).friend.get("firstname") 
				+ " " + m_L_ListFriends.get(position).friend.get("lastname");
		// First and last name are joined by a space, so the trimmed result is empty only when both
		// are empty. In that case the screen name is shown instead.
		if (name.trim().isEmpty()) 
			name = m_L_ListFriends.get(position).friend.get("screenName"); 
		
		l_TV_lblImageName.setText(name);
		//LOAD WITH NO PICTURE
		l_TV_lblImageName.setVisibility(View.GONE);
		
		//NAME
		l_TV_lblName.setTypeface(Common.FC_PRIMARY_FONT);
		l_TV_lblName.setTextColor(Common.FC_PRIMARY_COLOR);
		l_TV_lblName.setText(name);
		//CITY
		String address = m_L_ListFriends.get(position).friend.get("city");
		l_TV_lblAddress.setTypeface(Common.FC_SECONDARY_FONT);
		l_TV_lblAddress.setTextColor(Common.FC_PRIMARY_COLOR);
		// Only a non-blank city is shown, and it gets a trailing ", " separator. A null city
		// throws here.
		if (!address.trim().isEmpty())
			l_TV_lblAddress.setText(address + ", ");
		else 
			l_TV_lblAddress.setText("");
		//GROUP
		String group = m_L_ListFriends.get(position).friend.get("campus");
		l_TV_lblGroup.setTypeface(Common.FC_SECONDARY_FONT);
		l_TV_lblGroup.setTextColor(Common.FC_PRIMARY_COLOR);
		// The value "none", in any case, blanks the label. Anything else is upper-cased in the
		// default locale.
		l_TV_lblGroup.setText(group.equalsIgnoreCase("none") ? "": group.toUpperCase(Locale.getDefault()));
		//AGE SEX
		String age = m_L_ListFriends.get(position).friend.get("ageGroup");
		String agegender;
		String gender = m_L_ListFriends.get(position).friend.get("gender");
		
		// Anything not starting with an upper-case "F" is shown as "Male". The default-icon check
		// below tests this mapped word, not the raw value.
		if (gender.startsWith("F"))
			gender = "Female";
		else 
			gender = "Male";
		l_TV_lblAgeGender.setTypeface(Common.FC_SECONDARY_FONT);
		l_TV_lblAgeGender.setTextColor(Common.FC_PRIMARY_COLOR);
		
		// For example, "Female" and "18-24" give "Female   |   18-24". A blank age shows the
		// gender alone.
		if (!age.trim().isEmpty())
			agegender = gender + "   |   " + age;
		else 
			agegender = gender;
		l_TV_lblAgeGender.setText(agegender);
			
		//ENDING TWEAKS FOR THE IMAGE
		
		l_IV_lblImage.setBackground(null);
		// Both layers are cleared first, so only the photo or the tinted default icon set below is
		// shown.
		l_IV_lblImage.setImageDrawable(null);
		String photo = m_L_ListFriends.get(position).friend.get("photo");
		if ((photo != null) && (!photo.isEmpty())) {
			// The signature changes every 5000 ms, so Glide sees a new cache key and fetches again
			// once a bucket has passed. At 12,000 ms the key is "2" and at 15,000 ms it is "3".
			// Loads within one bucket reuse the cache.
			Long sig = System.currentTimeMillis() / 5000;
			Glide.with(m_CNT_Context).load(photo)
				.placeholder(R.drawable.t_profile_icon_male)
				.error(R.drawable.t_profile_icon_male)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.signature(new StringSignature(String.valueOf(sig)))
				.into(l_IV_lblImage);
			Log.e("SIGNATURE", sig + "");
			l_TV_lblImageName.setVisibility(View.GONE);
		} else {
			//SHOW DEFAULT IMAGE
			if(gender.contains("F")){
                // set female icon with color background
                l_IV_lblImage.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_profile_icon_female_b));
            }
            else{
                // set male icon with color background
                l_IV_lblImage.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_profile_icon_male_b));
            }
            // get background
			Drawable levelIcon = l_IV_lblImage.getBackground();
            // derive a color from the hash of the name
			String nme = mApp.md5(name);
			// The first six hex digits of the name's MD5 become red, green and blue at alpha 128.
			// A hash starting "1a2b3c" gives (128, 26, 43, 60). The same name always gets the same
			// tint. md5 must return at least six hex characters, or substring throws. mutate()
			// gives this view its own drawable state, so the MULTIPLY filter does not spread to
			// other users of the same resource.
			int color = Color.argb(128, Integer.parseInt(nme.substring(0, 2), 16), Integer.parseInt(nme.substring(2, 4), 16), Integer.parseInt(nme.substring(4, 6), 16));
            // set color to icon
			levelIcon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}

        //MESSAGE AND GIFT BUTTONS

        // set coners to button
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8);
        shape.setColor(Common.FC_SECONDARY_COLOR);

        // style the follow button by the current follow state
        if(m_L_ListFriends.get(position).friend.get("myFollowing").equals("1")) {
            // change button title
            btn_Follow_Unfollow.setText(m_CNT_Context.getResources().getString(R.string.title_unfollow));
            // Only "1" counts as following here, shown as a transparent button with a
            // primary-color outline. Any other value gets the filled Follow style below.
            btn_Follow_Unfollow.setTextColor(Common.FC_PRIMARY_COLOR);
            // set coners to button
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.TRANSPARENT);
            gd.setCornerRadius(3);
            gd.setStroke(1, Common.FC_PRIMARY_COLOR);
            btn_Follow_Unfollow.setBackground(gd);

        }
        else {
            // change button title
            btn_Follow_Unfollow.setText(m_CNT_Context.getResources().getString(R.string.title_follow));
            btn_Follow_Unfollow.setTextColor(Common.FC_BACKGROUND_COLOR);
            // set coners to button
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Common.FC_SECONDARY_COLOR);
            gd.setCornerRadius(3);
            gd.setStroke(1, Common.FC_SECONDARY_COLOR);
            btn_Follow_Unfollow.setBackground(gd);

        }

        // tint and style the message button
        Drawable myIconbtn_sendMessage = btn_sendMessage.getBackground();
        // The layout's background icon is moved into the image slot so it can be tinted with the
        // primary color and stretched with FIT_XY.
        myIconbtn_sendMessage.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
        btn_sendMessage.setImageDrawable(myIconbtn_sendMessage);
        btn_sendMessage.setBackground(shape);
        btn_sendMessage.setScaleType(ImageView.ScaleType.FIT_XY);
        btn_sendMessage.setPadding(2, 2, 2, 2);
        btn_sendMessage.setBackgroundColor(Color.TRANSPARENT);

        // tint and style the gift button
        Drawable myIconbtn_sendGift = btn_sendGift.getBackground();
        myIconbtn_sendGift.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
        btn_sendGift.setImageDrawable(myIconbtn_sendGift);
        btn_sendGift.setBackground(shape);
        btn_sendGift.setScaleType(ImageView.ScaleType.FIT_XY);
        btn_sendGift.setPadding(2, 2, 2, 2);
        btn_sendGift.setBackgroundColor(Color.TRANSPARENT);

		// EXECUTE EVENT ON BUTTON "FOLLOW/UNFOLLOW"
        btn_Follow_Unfollow.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // This keeps the pager from taking the gesture over as a swipe while the button is
                // pressed.
                arg0.getParent().requestDisallowInterceptTouchEvent(true);
                switch (arg1.getAction()) {
                    // The dialog opens on press, not release. Only "0" opens the follow dialog,
                    // and any other value opens the unfollow dialog. Without a non-empty stored
                    // TrebelKey, the press is consumed and nothing opens.
                    case MotionEvent.ACTION_DOWN:
                        // get check state
                        boolean isChecked = m_L_ListFriends.get(position).friend.get("myFollowing").equals("0");
                        // only when the user has a stored key
                        if (!mApp.mSharedPreferences.getString("TrebelKey", "").isEmpty()) {
                            // check state of follow
                            if (isChecked) {
                                // set status Follow
                                mApp.buildAlertMessageFollowFriend(false, m_L_ListFriends.get(position).friend.get("id"), btn_Follow_Unfollow, position, m_L_ListFriends);
                            }
                            else {
                                // set status Following
                                mApp.buildAlertMessageUnfollowFriend(false, m_L_ListFriends.get(position).friend.get("id"), btn_Follow_Unfollow, position, m_L_ListFriends);
                            }
                        }
                        break;

                    // performClick on release lets accessibility services and any click listener
                    // see the tap, since this handler consumes every event.
                    case MotionEvent.ACTION_UP:
                        // Perform your 'click' action (or what ever you want to
                        // do)
                        arg0.performClick();
                        break;

                }
                // Returning true for ACTION_DOWN is what keeps the rest of the gesture, including
                // ACTION_UP, coming to this listener.
                return true;
            }
        });

		// BUTTON "SEND MESSAGE"

        // TODO ADD EVENT FOR MESSAGE BUTTON
        btn_sendMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // BUTTON "SEND GIFT"
        btn_sendGift.setOnClickListener(new View.OnClickListener() {
            // Below 100 coins the user only gets the low-coins dialog. At 100 or more, the send
            // screen opens.
            public void onClick(View v) {
                // check the coins
                if (Common.g_i_coins_spend < 100) {
                    // create the dialog who inform the user
                    new QustomDialogBuilder(m_CNT_Context)
                            .setCancelable(false)
                            .setTitle(m_CNT_Context.getResources().getString(R.string.low_coins))
                            .setMessage(m_CNT_Context.getResources().getString(R.string.add_coins_and_try_again))
                            .setNeutralButton(m_CNT_Context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            }).setNegativeButton(m_CNT_Context.getResources().getString(R.string.buy_more_coins), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // set boolean show alert in network
                            Common.mustShowAlert = false;

                            // open the purchase screen
                            mApp.addFragment("com.quaranix.trebel.Activity_Purchase", 6, null);
                            mApp.updateSherlockTop(true, m_CNT_Context.getResources().getString(R.string.title_purchase), "");
                        }
                    }).show();
                }
                else{
                    Intent intent = new Intent(m_CNT_Context, SendCoins.class);
                    // This uses the same name fallback as the page title, so the send screen shows
                    // the name the profile showed.
                    String m_friend_name =  m_L_ListFriends.get(position).friend.get("firstname")+ " "
                            + m_L_ListFriends.get(position).friend.get("lastname");
                    if (m_friend_name.trim().isEmpty())
                        m_friend_name = m_L_ListFriends.get(position).friend.get("screenName");

                    // send the name to new activity
                    intent.putExtra("name", m_friend_name);
                    intent.putExtra("id", m_L_ListFriends.get(position).friend.get("id"));
                    m_CNT_Context.startActivity(intent);
                }
            }
        });

        // HIDE THE BUTTONS IF THE USER IS THE CURRENT ONE
        if (Common.g_ST_UserCarmenID.equals(m_L_ListFriends.get(position).friend.get("id"))) {
            btn_Follow_Unfollow.setVisibility(View.GONE);
            btn_sendMessage.setVisibility(View.GONE);
            btn_sendGift.setVisibility(View.GONE);
        }

		return position;
	}

	// To remove a View from the adapter, we need to pass it a ViewPager object
	// so that setAdapter can be called on the ViewPager

	public int removeView(ViewPager pager, View v){
		// v must be in the list. Otherwise indexOf gives -1 and remove(-1) throws.
		return removeView(pager, views.indexOf(v));
	}

	public int removeView(ViewPager pager, int position){
		// ViewPager has no delete method: detach the adapter, remove the view
		// from the list, then attach the adapter again.

		pager.setAdapter(null);
		// Removing only after the detach lets the pager call destroyItem while positions still
		// match the list, and it never sees the count change under it. The second setAdapter
		// rebuilds the pages and returns the pager to the first item.
		views.remove(position);
		pager.setAdapter(this);
		return position;
	}

	public View getView(int position){
		// Fetching a view also makes its position the current one in Activity_Preview, which is
		// the index the preview play buttons load.
		Activity_Preview.m_int_CurrentPosition = position;
		return views.get(position);
	}

	public int getItemPosition(Object object){
		int index = views.indexOf(object);
		// indexOf gives -1 for a page no longer in the list. It is mapped to -2,
		// PagerAdapter.POSITION_NONE, so the pager drops the page; -1 would mean
		// POSITION_UNCHANGED and keep it.
		if (index == -1)
			index = -2;
		return index;
	}
}
