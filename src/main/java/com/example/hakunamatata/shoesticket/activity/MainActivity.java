/*
 * Login screen that either forwards a stored employee to OrderListActivity at once or collects an
 * employee id and password. On the login path it starts GCMRegistrationIntentService, and
 * registrationReceiver saves the push token from that service's local broadcast. Login posts the
 * id, password, phone id and saved token. A "Success" reply stores the employee's id, name, type
 * and token, then opens the list and finishes this screen. Both receivers are registered in
 * onResume and removed in onPause, so they only listen while the screen is in front.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.firebase.GCMRegistrationIntentService;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher screen: logs an employee in, or goes straight to the ticket list when one is stored.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    private static final String POSTPARAM_EMPID = "EmployeeID";
    private static final String POSTPARAM_PASSWORD = "Password";
    private static final String POSTPARAM_PHONEID = "PhoneID";
    /**
     * GCMKey carries the push token that registrationReceiver saved, or an empty string when none
     * has arrived yet.
     */
    private static final String POSTPARAM_GCMKEY = "GCMKey";

    private EditText et_empid, et_password;
    private ProgressDialog mprogress;
    /**
     * Saves the push token; it only receives between onResume and onPause.
     */
    private BroadcastReceiver registrationReceiver;
    private NetworkBroadcastReceiver networkBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the stored-employee check, so it is true even when this screen forwards at
        // once.
        NetworkBroadcastReceiver.isStartedMainActivity = true;

        // An employee stays logged in until a logout clears the stored data.
        if (!DataPreference.getInstance(this).getString(DataPreference.KEY_EMPID, "").equals("")) {
            // finish() inside onCreate makes Android skip onStart, onResume and onPause. Because
            // of that, the receivers this early return leaves null are never registered or
            // unregistered.
            openOrderList();
            return;
        }

        setContentView(R.layout.activity_main);
        // Created only on the login path, which is the only path that reaches onResume.
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        et_empid = findViewById(R.id.et_empid);
        et_password = findViewById(R.id.et_password);
        Button btn_login = findViewById(R.id.btn_login);

        mprogress = new ProgressDialog(this);
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);
        mprogress.setMessage("Logging in...");

        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The other registered action, REGISTRATION_ERROR, is only logged and leaves any
                // earlier token in place.
                if (intent.getAction().equals(GCMRegistrationIntentService.REGISTRATION_SUCCESS)) {
                    DataPreference.getInstance(MainActivity.this).edit()
                            .putString(DataPreference.KEY_GCMKEY, intent.getStringExtra("token")).apply();
                } else {
                    Log.d(TAG, "onReceive: GCM registration error");
                }
            }
        };
        // Started every time the login screen is created. LocalBroadcastManager does not queue
        // broadcasts, so a token that arrives while this screen is paused never reaches
        // registrationReceiver.
        startService(new Intent(this, GCMRegistrationIntentService.class));

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String empId = et_empid.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                // Both values are trimmed first, so whitespace-only input is rejected locally; no
                // request is sent and nothing is stored.
                if (empId.equals("") || password.equals("")) {
                    Toast.makeText(MainActivity.this, "Please enter Employee ID and Password", Toast.LENGTH_SHORT).show();
                } else if (CommonFunctions.isConnected(MainActivity.this)) {
                    login(empId, password);
                } else {
                    Toast.makeText(MainActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void login(final String empId, final String password) {
        mprogress.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(this) + "/QuikKixAPP/api/Employee/LoginEmployee/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mprogress.dismiss();
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Only the exact Message "Success" counts. Any other text, such as the
                    // "Invalid password" the tests expect, is toasted below.
                    if (jsonResponse.getString("Message").equals("Success")) {
                        JSONObject data = jsonResponse.getJSONObject("Data");
                        // Each getString runs before commit, so a field missing from Data throws
                        // JSONException and none of the four values is stored. commit() writes
                        // synchronously, so the values are on disk before openOrderList finishes
                        // this screen.
                        DataPreference.getInstance(MainActivity.this).edit()
                                .putString(DataPreference.KEY_EMPID, data.getString("EmployeeID"))
                                .putString(DataPreference.KEY_EMPNAME, data.getString("EmployeeName"))
                                .putString(DataPreference.KEY_EMPTYPE, data.getString("EmployeeType"))
                                .putString(DataPreference.KEY_EMPTOKEN, data.getString("EmployeeToken"))
                                .commit();
                        showSweetSuccess(MainActivity.this, "Logged in successfully");
                        openOrderList();
                    } else {
                        Toast.makeText(MainActivity.this, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; the dialog is already dismissed, so the
                    // user stays on the login form.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mprogress.dismiss();
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_EMPID, empId);
                params.put(POSTPARAM_PASSWORD, password);
                params.put(POSTPARAM_PHONEID, SettingsPreference.getPhoneID(MainActivity.this));
                // An empty string when no token has been saved yet, for example when login is
                // pressed before registration broadcasts.
                params.put(POSTPARAM_GCMKEY, DataPreference.getInstance(MainActivity.this).getString(DataPreference.KEY_GCMKEY, ""));
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    private void openOrderList() {
        Intent intent = new Intent(this, OrderListActivity.class);
        // Always false from this screen; the login test checks this extra.
        intent.putExtra("ISNEWVERSION", false);
        startActivity(intent);
        // Finishing keeps Back on the list from returning to the login form. The test also waits
        // on isFinishing as the sign that the success path has run.
        finish();
    }

    /**
     * Tells the user that an action succeeded; the caller moves to another screen right after.
     */
    public static void showSweetSuccess(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Opens settings on top of this screen without finishing it.
            startActivity(new Intent(this, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter registrationFilter = new IntentFilter(GCMRegistrationIntentService.REGISTRATION_SUCCESS);
        registrationFilter.addAction(GCMRegistrationIntentService.REGISTRATION_ERROR);
        // Paired with the unregister in onPause; registering in onResume keeps the two calls
        // balanced.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, registrationFilter);

        IntentFilter mIFNetwork = new IntentFilter();
        mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in code for CONNECTIVITY_ACTION. Each registration here must be matched by
        // the unregisterReceiver in onPause, which throws IllegalArgumentException for a receiver
        // that is not registered.
        registerReceiver(networkBroadcastReceiver, mIFNetwork);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        unregisterReceiver(networkBroadcastReceiver);
    }
}
