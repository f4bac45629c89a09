package com.quaranix.trebel.utils.player.BroadcastReceivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaranix.trebel.Activity_Main;
import com.quaranix.trebel.utils.player.Utils.Common;

public class StopServiceBroadcastReceiver extends BroadcastReceiver {

    public StopServiceBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Common mApp = (Common) context.getApplicationContext();

        if (mApp.getService()!= null) {
            try{
                // The activity stack is reset to the single entry 1 before shutdown.
                Common.iCurrentActivity.clear();
                Common.iCurrentActivity.push(1);

                // The chat-head service is stopped first, then the player service, and the task's
                // activities are finished last.
                if(Activity_Main.m_CNT_Context!=null) {
                    if(Common.i_ChatHeadIntent!=null) {
                        Activity_Main.m_CNT_Context.stopService(Common.i_ChatHeadIntent);
                    }
                }

                mApp.getService().stopSelf();

                // The cast needs m_CNT_Context to be an Activity; any failure in these steps is
                // only logged.
                if (Activity_Main.m_CNT_Context!=null) {
                    ((Activity) Activity_Main.m_CNT_Context).finishAffinity();
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }
}
