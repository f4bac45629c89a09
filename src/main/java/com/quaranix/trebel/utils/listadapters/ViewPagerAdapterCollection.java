/*
 * Fills view pager pages with release details for Activity_Preview_Collection. Page views live in
 * a static list shared with the superclass and with all instances. addView inserts a page and
 * fills it from the release map at the same index. The static getView returns a page and records
 * its index on the activity. Release data comes from the activity's static list only when its list
 * type is 2.
 */
package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaranix.trebel.Activity_Preview_Collection;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.ProgressWheel;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ViewPagerAdapterCollection extends ViewPagerAdapterPlaylists {
	/**
	 * Static, so pages added through one instance stay visible to every later instance and to the
	 * static getView.
	 */
	private static ArrayList<View> views = new ArrayList<View>();
	private List<HashMap<String, String>> m_L_ListReleases = new ArrayList<HashMap<String, String>>();

	private Context m_CNT_Context;

	public ViewPagerAdapterCollection(Context a_CNT_Context) {
		super(views);

		// For any other list type the release list stays empty, and addView then throws
		// IndexOutOfBoundsException on its first release lookup.
		if (Activity_Preview_Collection.m_int_ListType == 2)
			m_L_ListReleases = Activity_Preview_Collection.m_L_ListReleases;
		
		m_CNT_Context	 =	a_CNT_Context;
	}

	/**
	 * Each call overwrites the activity's current position, so looking up any page, even a
	 * neighbouring one, changes that value.
	 */
	public static View getView(int position) {
		
		Activity_Preview_Collection.m_int_List_CurrentPosition = position;
		
		return views.get(position);
	}

	public int addView(View v, int position) {
		
		// Inserting shifts later pages up by one; position must also be the index of the matching
		// release in m_L_ListReleases, since both lists are read with it.
		views.add(position, v);

		ProgressWheel m_PB_ProgressBar = (ProgressWheel) views
				.get(position)
				.findViewById(R.id.progressBarTwo);

		m_PB_ProgressBar.setVisibility(View.INVISIBLE);

		ImageView m_IV_Play = (ImageView) views
				.get(position)
				.findViewById(R.id.imageViewPlay);
		
		ImageView m_IV_Pause = (ImageView) views
				.get(position)
				.findViewById(R.id.imageViewPause);

		
		m_IV_Play.setVisibility(View.VISIBLE);
		m_IV_Pause.setVisibility(View.INVISIBLE);
		
		TextView l_TV_lblExplicit = (TextView) views
				.get(position)
				.findViewById(R.id.explicity);
		TextView l_TV_lblTitle = (TextView) views
				.get(position)
				.findViewById(R.id.title);
		TextView l_TV_lblArtist = (TextView) views
				.get(position)
				.findViewById(R.id.artist);
		TextView l_TV_lblCollection = (TextView) views
				.get(position)
				.findViewById(R.id.collection);
		TextView l_TV_lblLicensor = (TextView) views
				.get(position)
				.findViewById(R.id.genre);
		TextView l_TV_lblReleaseDate = (TextView) views
				.get(position)
				.findViewById(R.id.released);
		
		l_TV_lblExplicit.setTypeface(Common.FC_PRIMARY_FONT);
		l_TV_lblTitle.setTypeface(Common.FC_PRIMARY_FONT);
		l_TV_lblArtist.setTypeface(Common.FC_PRIMARY_FONT);
		l_TV_lblCollection.setTypeface(Common.FC_PRIMARY_FONT);
		l_TV_lblLicensor.setTypeface(Common.FC_PRIMARY_FONT);
		l_TV_lblReleaseDate.setTypeface(Common.FC_PRIMARY_FONT);
		
		// These calls override the earlier visibility settings, leaving pause, progress and play
		// all hidden.
		m_IV_Pause.setVisibility(View.INVISIBLE);
		m_PB_ProgressBar.setVisibility(View.INVISIBLE);
		m_IV_Play.setVisibility(View.INVISIBLE);
		String  explicit				=	m_L_ListReleases.get(position).get("trackExplicitness");
		l_TV_lblTitle.setText(m_L_ListReleases.get(position).get("collectionName"));
		l_TV_lblArtist.setText(m_L_ListReleases.get(position).get("artistName"));
		l_TV_lblCollection.setVisibility(View.INVISIBLE);
		
		String  strCurrentDate 		= m_L_ListReleases.get(position).get("releaseDate");
		// The release date is converted from the yyyy-MM-dd hh:mm:ss pattern to dd MMM, yyyy in
		// the default locale; an empty value or a parse failure leaves the label blank.
		SimpleDateFormat old_format	= new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
		SimpleDateFormat new_format	= new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
		Date 		 	 dteReleaseDate ;
		String			 newDate	 = "";
		try {
			if(!strCurrentDate.isEmpty()){
				dteReleaseDate  = old_format.parse(strCurrentDate);
			    newDate		= new_format.format(dteReleaseDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		l_TV_lblReleaseDate.setText(newDate);
		
		// Only the value 1 shows the explicit label; 2 and any other value hide it.
		if (explicit.equals("1"))
			l_TV_lblExplicit.setVisibility(View.VISIBLE);
		else if (explicit.equals("2"))
			l_TV_lblExplicit.setVisibility(View.INVISIBLE);
		else
			l_TV_lblExplicit.setVisibility(View.INVISIBLE);
		
		ImageView l_IV_lblImage			=	(ImageView) views
				  .get(position)
			      .findViewById(R.id.image);
		
		
		 String imageURL = m_L_ListReleases.get(position).get("artworkUrl100");

         Glide.with(m_CNT_Context).load(imageURL).diskCacheStrategy(DiskCacheStrategy.ALL).into(l_IV_lblImage);
		// Returns the position it was given, unchanged.
		return position;
	}
}
