package com.raltefen.imareconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReciver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A receiver has no task of its own to start the activity in.
        Intent start = new Intent(context, MainActivity.class);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }
}
