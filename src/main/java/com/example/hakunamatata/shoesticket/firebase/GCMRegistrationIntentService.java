/*
 * Requests a Firebase instance token and reports the outcome with a local broadcast. On success
 * the broadcast is REGISTRATION_SUCCESS, carrying the token in the "token" extra; if the request
 * throws, it is REGISTRATION_ERROR with no extras. GCMTokenRefreshListnerService starts this
 * service, and its NOTI_RECIEVER constant is also the action used for push-message broadcasts.
 */
package com.example.hakunamatata.shoesticket.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
public class GCMRegistrationIntentService extends IntentService {

    private static final String TAG = "GCMRegistrationIntent";
    public static final String NOTI_RECIEVER = "pushNotification";
    public static final String REGISTRATION_SUCCESS = "RegistraionSuccess";
    public static final String REGISTRATION_ERROR = "RegistraionError";

    public GCMRegistrationIntentService() {
        super("");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // onHandleIntent runs on the IntentService worker thread, so the token request in
        // registerGCM can wait without holding up the main thread.
        Log.d(TAG, "onHandleIntent: ");
        registerGCM();
    }


    public void registerGCM() {
        Intent registrationComplete = null;
        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken("YOUR_SENDER_ID", "FCM");
            Log.d(TAG, "registerGCM: Token received");
            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);
        } catch (Exception e) {
            Log.d(TAG, "registerGCM: Registraion Error : " + e.getMessage());
            registrationComplete = new Intent(REGISTRATION_ERROR);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
