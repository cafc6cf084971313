/*
 * Broadcast receiver with a protected constructor whose onReceive ignores every delivered intent.
 */
package com.mimerix.androidlistings.Utilities.WebServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustomReceiver extends BroadcastReceiver {
    protected CustomReceiver(){
    }

    @Override
    public void onReceive(Context context, Intent intent){
    }

}
