/*
 * Shows a long toast naming the employee when a NOTI_RECIEVER broadcast carries a notification
 * type containing "neworder". It reads the "notiType" and "EmployeeName" extras that
 * GCMPushRecieverService puts on the intent.
 */
package com.example.hakunamatata.shoesticket.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class NotificationReciever extends BroadcastReceiver {
    private static final String TAG = "NotificationReciever";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " );
        if (intent.getAction().equals(GCMRegistrationIntentService.NOTI_RECIEVER)) {
            Bundle b = intent.getExtras();
            // The check uses contains, so any type text with "neworder" inside it matches.
            if (b.getString("notiType").contains("neworder")) {
                String name=b.getString("EmployeeName");
                Toast.makeText(context, name+" published a new order", Toast.LENGTH_LONG).show();

            }

        }
    }
}
