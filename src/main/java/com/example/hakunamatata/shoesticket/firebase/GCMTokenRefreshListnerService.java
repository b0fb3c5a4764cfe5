/*
 * When Firebase reports a refreshed instance token, starts GCMRegistrationIntentService so that
 * the new token is fetched and broadcast.
 */
package com.example.hakunamatata.shoesticket.firebase;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class GCMTokenRefreshListnerService extends FirebaseInstanceIdService {
    private static final String TAG = "GCMTokenRefreshListner";

    @Override
    public void onTokenRefresh() {
        //Starting intent to register device
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }


}
