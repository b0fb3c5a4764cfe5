/*
 * Reacts to connectivity broadcasts by checking the active network, recording the result in a
 * static flag and showing short toasts. Before the main screen has started, it only warns when
 * offline. After that, it warns once per loss and announces when the connection returns.
 */
package com.example.hakunamatata.shoesticket.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class NetworkBroadcastReceiver extends BroadcastReceiver{
    private static final String TAG = "NewtworkBroadcastReceiv";
    /**
     * Static and set elsewhere; it decides which warning path below is taken.
     */
    public static boolean isStartedMainActivity = false;
    public static boolean isConnected = false;
    /**
     * An instance flag, so it only carries over between broadcasts delivered to the same receiver
     * object.
     */
    private boolean isUnavailableDiplayed = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: class name : " + context.getClass().getName());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // Treats "connecting" as connected. A missing active network counts as offline.
        isConnected = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();


        if(!isConnected && !isStartedMainActivity)
            Toast.makeText(context, "Internet unavailable", Toast.LENGTH_SHORT).show();

        // Example: main screen started and offline, so the flag is set and "unavailable" is shown.
        // On the next broadcast, now online, this test fails and the else-if branch clears the
        // flag and shows "available".
        if(isStartedMainActivity &&  !isConnected) {
            isUnavailableDiplayed = true;
            Toast.makeText(context, "Internet unavailable", Toast.LENGTH_SHORT).show();
        }
        else if(isUnavailableDiplayed)
        {
            isUnavailableDiplayed = false;
            Toast.makeText(context, "Internet available", Toast.LENGTH_SHORT).show();
        }

    }
}
