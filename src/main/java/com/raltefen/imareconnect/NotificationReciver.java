package com.raltefen.imareconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReciver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only constructs an activity object; the activity is not started and the receiver has no
        // other effect.
        new MainActivity();
    }
}
