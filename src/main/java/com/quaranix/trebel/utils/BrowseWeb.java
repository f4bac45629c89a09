/*
 * Displays a web page inside a fragment with its own toolbar, back button and full-screen support
 * for custom views such as video. onCreateView inflates the layout, styles the toolbar with Common
 * colours, configures the WebView and loads the "weblink" argument after passing it through
 * Common.rewriteUrl. While a custom view is shown, the chrome client swaps the normal content for
 * a full-screen container, and onOptionsItemSelected and onStop tear that view down. fm and
 * toolbar are static so that back_me can close the fragment without an instance, which requires
 * onCreateView to have run first.
 */
package com.quaranix.trebel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.trebel.Activity_Main;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

public class BrowseWeb extends Fragment {

	/**
	 * Wrap-content, centred layout parameters used when a custom view is added to the full-screen
	 * container.
	 */
	FrameLayout.LayoutParams	COVER_SCREEN_GRAVITY_CENTER						= new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
																						LinearLayout.LayoutParams.WRAP_CONTENT,
																						Gravity.CENTER);
	private LinearLayout												mContentView;
	private FrameLayout												mCustomViewContainer;
	private WebChromeClient										mWebChromeClient;
	/**
	 * Non-null only while a custom view is on screen. The chrome client sets and clears it
	 * together with mCustomViewCallback.
	 */
	private View													mCustomView;

	private WebChromeClient.CustomViewCallback				mCustomViewCallback;
	private WebView												mWebView;
	ImageView	 btn_back;

	TextView	 txt_title;

	Context	 m_CNT_Context;

	/**
	 * Static, so it holds the value from the most recently created view and is shared by every
	 * instance.
	 */
	private static FragmentManager									fm;
	private Common													mApp;
	static LinearLayout	 toolbar;

	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home stops page loading and hides any full-screen custom view, then falls through to
			// the superclass handler.
			mWebView.loadUrl("");
			mWebView.stopLoading();
			if (mCustomView != null) {
					mWebChromeClient.onHideCustomView();
					if (mCustomViewCallback != null) {
						mCustomViewCallback.onCustomViewHidden();
					}
					mCustomView = null;
			}		
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
	}
	
	/**
	 * Shows the host activity's action bar again, hides this fragment's toolbar, pops the fragment
	 * back stack and pops Common.iCurrentActivity. Both static fields must already be set by
	 * onCreateView, or this throws NullPointerException.
	 */
	public static void back_me()
	{
		
		toolbar.setVisibility(View.GONE);
	    ActionBar ab =  ((AppCompatActivity)Activity_Main.m_CNT_Context).getSupportActionBar();
		if (ab!=null)
			ab.show();
		fm.popBackStack();
		// remove item from stack
		Common.iCurrentActivity.pop();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
		setHasOptionsMenu(true);
		m_CNT_Context = getActivity();
		mApp =  (Common) m_CNT_Context.getApplicationContext();
		RelativeLayout mRelateiveLayout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.adwebview, a_VG_Container, false);
		
		fm = getFragmentManager();
		
		// Returns true for every touch on the root layout, so touches are consumed here instead of
		// reaching anything behind the fragment.
		mRelateiveLayout.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return true;
		    }
		  });
		
		toolbar = (LinearLayout) mRelateiveLayout.findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(Common.FC_PRIMARY_COLOR);
		btn_back= (ImageView) mRelateiveLayout.findViewById(R.id.imageButtonBack);
		Drawable back_stubIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_ab_back);
		
		// The back icon is tinted with the detail colour under the default theme, and with the
		// background colour otherwise.
		if (Common.isDefaultTheme) {
			back_stubIcon.setColorFilter(mApp.getColorFilter(Common.FC_DETAIL_COLOR));
		} else {
			back_stubIcon.setColorFilter(mApp.getColorFilter(Common.FC_BACKGROUND_COLOR));
		}
		btn_back.setImageDrawable(back_stubIcon);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				back_me();
				
			}});
		
		txt_title= (TextView) mRelateiveLayout.findViewById(R.id.buttonMiddle);
		txt_title.setTextColor(Common.FC_DETAIL_COLOR);
		txt_title.setText("");
		

		mContentView = (LinearLayout) mRelateiveLayout.findViewById(R.id.linearlayout);
		mWebView = (WebView) mRelateiveLayout.findViewById(R.id.webView);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		mCustomViewContainer = (FrameLayout) mRelateiveLayout.findViewById(R.id.fullscreen_custom_content);

		mWebChromeClient = new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

				// Only one custom view can be shown at a time. A second request is refused by
				// telling its callback that it is already hidden.
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}

				mCustomViewContainer.addView(view, COVER_SCREEN_GRAVITY_CENTER);
				mCustomView = view;
				mCustomViewCallback = callback;
				mContentView.setVisibility(View.GONE);
				mCustomViewContainer.setVisibility(View.VISIBLE);
				mCustomViewContainer.bringToFront();
			}

			@Override
			public void onHideCustomView() {
				if (mCustomView == null) {
					return;
				}

				// Undoes onShowCustomView: removes the view, hides the container, notifies and
				// drops the callback, and shows the normal content again.
				mCustomView.setVisibility(View.GONE);
				mCustomViewContainer.removeView(mCustomView);
				mCustomView = null;
				mCustomViewContainer.setVisibility(View.GONE);
				mCustomViewCallback.onCustomViewHidden();
				mCustomViewCallback = null;
				mContentView.setVisibility(View.VISIBLE);
			}
		};

		WebSettings settings = mWebView.getSettings();
		settings.setPluginState(WebSettings.PluginState.ON);		
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);			
		settings.setLoadWithOverviewMode(true);
		
		Bundle intent = getArguments();
		
		// With no arguments the URL stays empty. With arguments but no weblink key, getString
		// yields null, and rewriteUrl receives that null.
		String lnk = "";
		
		if ( intent != null){
			lnk = intent.getString("weblink");
		}
		

		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.loadUrl(Common.rewriteUrl(lnk));
		// The chrome client is attached before the first load, so custom views are handled on
		// every page.
		mWebView.setWebViewClient( new HelloWebViewClient());
		mApp.customizeProgressDialog((Activity)Activity_Main.m_CNT_Context);
		return mRelateiveLayout;
	}

	@Override
	public void onStop() {
		super.onStop();
		// onHideCustomView clears mCustomViewCallback, so the null check after it finds nothing
		// left to notify.
		if (mCustomView != null) {
			mWebChromeClient.onHideCustomView();
			if (mCustomViewCallback != null) {
				mCustomViewCallback.onCustomViewHidden();
			}
			mCustomView = null;
		}
	}
	
	   @Override
	    public void onResume() {
	        super.onResume();
	    }

	
	  @Override
	    public void onDestroy() {
		  // The WebView is removed from its parent before destroy is called on it.
		  Common.isCheckinViewVisible = false;
	        if (mWebView != null) {
	            ViewGroup viewGroup = (ViewGroup) mWebView.getParent();
	            if (viewGroup != null) {
	                viewGroup.removeView(mWebView);
	            }
	            mWebView.destroy();
	        }
	        super.onDestroy();
	    }

	
	private class HelloWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView webview, String url){
	    	webview.setWebChromeClient(mWebChromeClient);
	    	webview.loadUrl(url);
	    	return true;
	    }

		@Override
		public void onPageFinished(WebView view, String url) {
			// Dismisses the progress dialog held by the application object each time a page
			// finishes loading.
			mApp.dismissProgressDialog();
		}
	}

}
