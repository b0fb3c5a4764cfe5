/*
 * Fetches the version the server publishes, using the base address SettingsPreference stores, and
 * compares it with the installed version name. The request runs on a new Volley queue, and its
 * listeners run on the main thread. They read "Message" and then "Data.Version" from the JSON
 * reply. Network, JSON and package-lookup failures are only logged or printed, so they leave the
 * screen unchanged and show no dialog.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares the app's version with the one the server publishes. Callers create it with new and
 * pass their own screen, on which the dialog is shown.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    public BaseActivity() {
    }

    public void getAppVersion(final Context context) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, SettingsPreference.getIPAddress(context) + "/QuikKixAPP/api/Settings/GetAppVersion", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Only the exact text "Success" goes on to the comparison; any other message
                    // is ignored silently.
                    if (jsonResponse.getString("Message").equals("Success")) {
                        String serverVersion = jsonResponse.getJSONObject("Data").getString("Version");
                        String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        // This is plain string equality, not an ordering. With "1.2" installed, a
                        // server value of "1.10" or the older "1.1" both show the dialog; only an
                        // exact match stays silent.
                        if (!serverVersion.equals(appVersion)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("New version");
                            builder.setMessage("A new version " + serverVersion + " is available. Please update the app.");
                            // A null listener means OK only dismisses the dialog; nothing else
                            // happens on the button.
                            builder.setPositiveButton("OK", null);
                            builder.show();
                        }
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        });
        // newRequestQueue builds and starts a separate queue on every call.
        Volley.newRequestQueue(context).add(stringRequest);
    }
}
