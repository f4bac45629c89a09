/*
 * Shows a floating overlay bubble holding the current song's artwork, spinning nonstop. onCreate
 * builds non-focusable overlay window params and creates the bubble view. It places the bubble at
 * the right edge, halfway down the screen, then adds it to the window manager and loads artwork
 * from the app's playback service. The view is kept in a static field so that setImage can swap
 * the artwork from elsewhere. It is removed when the view reports destruction or when the service
 * is destroyed.
 */
package com.quaranix.trebel.utils.ChatHead;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

public class ChatheadService extends Service implements ChatheadView.ChatheadListener {

    /**
     * Static so that setImage can reach the view without a service instance; it is only assigned
     * in onCreate, so setImage needs the service created first.
     */
    private static ChatheadView chatheadView;


    private WindowManager windowManager;
    private Common mApp;


    public static void setImage(Bitmap bitmap) {
        if(bitmap== null){
            chatheadView.getChatheadImageView().setImageResource(R.drawable.player_cd);
        }else{
            chatheadView.getChatheadImageView().setImageBitmap(bitmap);
        }
        // Spin the artwork continuously around its center
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        // One full turn every 5000 ms; startAnimation replaces any running animation, so each call
        // restarts the spin from 0 degrees.
        rotate.setDuration(5000);
        chatheadView.getChatheadImageView().startAnimation(rotate);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = (Common) getApplicationContext();

        mApp.dismissProgressDialog();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Wraps its content and never takes key focus, so apps underneath keep receiving input.
        WindowManager.LayoutParams parms = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        chatheadView = new ChatheadView(this, windowManager, parms);
        chatheadView.setOnChatheadClickListener(this);

        parms.gravity = Gravity.TOP | Gravity.START;
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // With top-start gravity, x equals the display width, which pushes the bubble to the right
        // edge, and y is half the height; on a 1080x1920 display, x=1080 and y=960.
        parms.x = display.getWidth();
        parms.y = display.getHeight() / 2;
        windowManager.addView(chatheadView, parms);

        setImage(getAlbumArt());

    }

    private Bitmap getAlbumArt(){
        Bitmap bitmap=null;

        if(mApp.getService()!=null){
            // The song type picks which id is parsed as a long; an id that is not numeric throws
            // NumberFormatException.
            if(mApp.getService()!=null&&mApp.getService().getCurrentSong()!=null&&mApp.getService().getCurrentSong().getId()!=null){
                if(mApp.getService().getCurrentSong().getIsTrebelSong()){
                    bitmap= mApp.getArtwork(mApp.getService().getCurrentSong().getIsTrebelSong(), Long.parseLong(mApp.getService().getCurrentSong().getTrebelSongId()), -1);
                }else{
                    bitmap= mApp.getArtwork(mApp.getService().getCurrentSong().getIsTrebelSong(), Long.parseLong(mApp.getService().getCurrentSong().getLibrarySongId()), -1);
                }
            }

        }
        return bitmap;
    }

    @Override
    public void onClick(ChatheadView v) {

    }

    @Override
    public void onDragging(ChatheadView v) {

    }

    @Override
    public void onStopDrag(ChatheadView v) {

    }

    @Override
    public void onDestoryView(ChatheadView v) {
        windowManager.removeViewImmediate(chatheadView);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The parent check skips removal if the view was already detached, for example by
        // onDestoryView.
        if (chatheadView != null && chatheadView.getParent() != null)
            windowManager.removeView(chatheadView);

    }





}
