/*
 * Lets the user pick the server address from a fetched list or type one by hand, enter a phone ID
 * and choose camera or barcode scanning, then saves all three to preferences. onCreate loads the
 * stored values into the views and either fetches the address list or, after a recreation, parses
 * the JSON saved by onSaveInstanceState. parseIpAddress fills the spinner behind a placeholder at
 * index 0, so spinner index n maps to list entry n-1. btnSave reads either the spinner entry or
 * the text field, depending on that index. A network receiver is registered in onResume and
 * unregistered in onPause.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.model.IpAddressData;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivity";
    /**
     * Default only; btnSave always overwrites it before it is checked or stored.
     */
    private String IPAddress = "203.0.113.19";
    private String phoneID;
    EditText et_ipaddress, et_phoneid;
    RelativeLayout relativeLayout;
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    MaterialSpinner spinnerIPAddress;
    private ProgressDialog mprogress;
    private String scanType;
    RadioButton radioCamera, radioBarcode;
    /**
     * Raw JSON of the last successful address-list response, kept so onSaveInstanceState can hand
     * it to the recreated activity; stays null until a response arrives.
     */
    private String ipAddressJsonString;
    private final String KEY_SAVEDJSON="savedjson";
    IpAddressData ipAddressData;
    /**
     * Entries in server order; position i here is spinner index i+1 because of the placeholder.
     */
    List<IpAddressData> ipAddressDataList = new ArrayList<>();
    ArrayList<String> ipAddressArrayList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        et_ipaddress = findViewById(R.id.et_ipaddress);
        et_phoneid = findViewById(R.id.et_phoneid);
        relativeLayout = findViewById(R.id.relativeLayout);
        spinnerIPAddress = findViewById(R.id.spinnerIPAddress);
        radioCamera = findViewById(R.id.radioCamera);
        radioBarcode = findViewById(R.id.radioBarcode);
        mprogress = new ProgressDialog(this);
        mprogress.setMessage("Please wait");
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);

        // Returning null accepts the edit as typed, "" rejects it, and any other value replaces
        // the inserted text.
        InputFilter[] filters = new InputFilter[1];
        // Keeps the input in dotted IPv4 form, inserting a dot where a group would get too long
        filters[0]= new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions have an empty source (end == start) and are always accepted.
                if (end > start) {
                    String destTxt = dest.toString();
                    // Builds the text as it would read after the edit, so checks run on the whole
                    // result rather than on the typed characters alone.
                    String resultingTxt = destTxt.substring(0, dstart) +
                            source.subSequence(start, end) +
                            destTxt.substring(dend);
                    int countOfDots = 0;
                    for (int i = 0; i < resultingTxt.length(); i++) {
                        if (resultingTxt.charAt(i) == '.') {
                            countOfDots++;
                        }
                    }
                    // If the result breaks dotted form with at most two dots, a dot is put in
                    // front of the typed text. For example, "192" plus "1" gives "1921", which
                    // fails the pattern (groups hold one to three digits), so ".1" is inserted and
                    // the field reads "192.1".
                    if (!resultingTxt.
                            matches("^\\d{1,3}(\\." +
                                    "(\\d{1,3}(\\." +
                                    "(\\d{1,3}(\\." +
                                    "(\\d{1,3})?)?)?)?)?)?") && countOfDots <= 2) {
                        return "." + source;
                    } else if (!resultingTxt.
                            matches("^\\d{1,3}(\\." +
                                    "(\\d{1,3}(\\." +
                                    "(\\d{1,3}(\\." +
                                    "(\\d{1,3})?)?)?)?)?)?") && countOfDots > 2) {
                        return "";
                    } else {
                        // The text is well formed here; each group must also be at most 255. For
                        // example, "25" plus "6" gives "256", which is rejected, while "25" plus
                        // "5" is kept. A trailing empty group, as in "10.", is dropped by split,
                        // so it is never parsed.
                        String[] splits = resultingTxt.split("\\.");
                        for (int i = 0; i < splits.length; i++) {
                            if (Integer.valueOf(splits[i]) > 255) {
                                return "";
                            }
                        }
                    }
                }
                return null;
            }
        };
        et_ipaddress.setFilters(filters);
        et_ipaddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Typing by hand resets the spinner to the placeholder, so btnSave takes the typed
                // address instead of a list entry.
                spinnerIPAddress.setSelectedIndex(0);

                // Returning false leaves the touch unconsumed, so the field still gets focus and
                // its cursor.
                return false;
            }
        });
        phoneID = SettingsPreference.getPhoneID(this);
        // The literal string "null" is treated as no saved value here and for the scan type below.
        if (!phoneID.equals("null")) {
            et_phoneid.setText(phoneID);
        }
        scanType = SettingsPreference.getScanType(this);
        // Camera is the default when no scan type has been saved.
        if (scanType.equals("null") || scanType.equals("camera")) {
            radioCamera.setChecked(true);
        } else {
            radioBarcode.setChecked(true);
        }
        // After a recreation the saved JSON is parsed again instead of refetching; it is null
        // if the first fetch had not finished, and then the list is fetched again.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_SAVEDJSON) != null) {
            parseIpAddress(savedInstanceState.getString(KEY_SAVEDJSON));
            ipAddressJsonString=savedInstanceState.getString(KEY_SAVEDJSON);
        } else {
            if (CommonFunctions.isConnected(this)){
                mprogress.show();
                getAllIPAddress();
            }
        }

    }

    /**
     * Fetches the list of named server addresses from the list host, not the stored address, so the
     * list loads before any address has been saved. The host is the system property
     * "shoesticket.listhost" ("host" or "host:port"), 203.0.113.19 when it is not set.
     */
    private void getAllIPAddress() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET,
                "http://" + System.getProperty("shoesticket.listhost", "203.0.113.19") + "/QuikKixAPP/api/Settings/GetAllIPAddress/",
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed on both success and error, because it was made
                // non-cancelable.
                mprogress.dismiss();
                if (response != null) {
                    parseIpAddress(response.toString());
                    ipAddressJsonString=response.toString();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a log line is written; ipAddressJsonString stays null, so a
                // recreation fetches the list again.
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                mprogress.dismiss();
            }
        });
        // A new queue is created for each call and is not kept in a field.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsObjRequest);
    }

    void parseIpAddress(String stringJSON) {
        // The spinner list is rebuilt each time, and the placeholder always sits at index 0.
        ipAddressArrayList = new ArrayList<>();
        ipAddressArrayList.add(0,"Select IP Address");
        // Nothing was saved when the list had not been loaded yet
        if (stringJSON == null) {
            return;
        }
        try {
            JSONObject response = new JSONObject(stringJSON);
            // Entries are read only when Message is "Success"; otherwise the spinner is not given
            // the new items.
            if (response.getString("Message").equals("Success")) {
                JSONArray ipAddressJson = response.getJSONArray("Data");
                Log.d(TAG, "onResponse: Style Code Json : " + ipAddressJson.toString());
                for (int i = 0; i < ipAddressJson.length(); i++) {
                    JSONObject ipAddressObject = ipAddressJson.getJSONObject(i);
                    String ipAddressId = ipAddressObject.getString("IPAddressID");
                    String ipAddressName = ipAddressObject.getString("Name");
                    String ipAddress=ipAddressObject.getString("IPAddress");
                    // A non-numeric IPAddressID throws NumberFormatException, which the
                    // JSONException handler below does not catch.
                    ipAddressData = new IpAddressData(Integer.parseInt(ipAddressId),ipAddressName,ipAddress);
                    ipAddressDataList.add(ipAddressData);
                    ipAddressArrayList.add(ipAddressName);
                }
                spinnerIPAddress.setItems(ipAddressArrayList);
                // Pre-selects the saved list entry. An ID of -1 means the address was typed by
                // hand. For example, a saved ID of 7 found at list position 2 selects spinner
                // index 3.
                if (SettingsPreference.getIPAddressID(this)!=-1 && !SettingsPreference.getIPAddress(this).contains("null")) {
                    for(int i=0;i<ipAddressDataList.size();i++){
                        if(ipAddressDataList.get(i).getIPAddressID()==SettingsPreference.getIPAddressID(this)){
                            spinnerIPAddress.setSelectedIndex(i+1);
                        }
                    }
                }
                // If no list entry was pre-selected, the hand-typed address saved earlier is shown
                // in the text field.
                if (spinnerIPAddress.getSelectedIndex()== 0 ) {
                    String ipAdressPreference = SettingsPreference.getIPAddress(this);
                    if(!ipAdressPreference.contains("null")) {
                        et_ipaddress.setText(SettingsPreference.getInstance(this).getString("IPADDRESS", "null"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void btnSave(View v) {
        // Index 0 is the placeholder, which means the address comes from the text field and the ID
        // is stored as -1.
        if(spinnerIPAddress.getSelectedIndex()==0) {
            IPAddress = et_ipaddress.getText().toString().trim();
            // The ID is applied on its own, before the checks below, so it stays stored even if a
            // check stops the save.
            SettingsPreference.getInstance(this).edit().putInt("IPADDRESSID", -1).apply();
        }
        else{
            // With a list entry selected, its address is saved; its ID is written here.
            IPAddress = ipAddressDataList.get(spinnerIPAddress.getSelectedIndex()-1).getIPAddress();
            SettingsPreference.getInstance(this).edit().putInt("IPADDRESSID",ipAddressDataList.get(spinnerIPAddress.getSelectedIndex()-1).getIPAddressID()).apply();
        }
        phoneID = et_phoneid.getText().toString().trim();
        if (radioBarcode.isChecked()) {
            scanType = "barocde";
        } else {
            scanType = "camera";
        }
        // Address and phone ID are both checked before anything else is written. A failed check
        // shows a toast and keeps the screen open.
        if (CommonFunctions.isValidIP(IPAddress)) {
            if (!et_phoneid.getText().toString().trim().equals("")) {
                SharedPreferences mSettingsPreference = SettingsPreference.getInstance(this);
                SharedPreferences.Editor mSettingsEditor = mSettingsPreference.edit();
                mSettingsEditor.putString("IPADDRESS", IPAddress);
                mSettingsEditor.putString("PHONEID", phoneID);
                mSettingsEditor.putString("SCANTYPE", scanType);
                // The three values are applied in one editor commit, then the screen closes.
                mSettingsEditor.apply();
                finish();
                Toast.makeText(this, "Saved Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Please enter PhoneID ", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Invalid IP address", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when the fetch has not returned; onCreate then fetches again.
        outState.putString(KEY_SAVEDJSON,ipAddressJsonString);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(networkBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter mIFNetwork = new IntentFilter();
        mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered only while the activity is in the foreground; the matching unregister is in
        // onPause.
        registerReceiver(networkBroadcastReceiver, mIFNetwork);

    }
}
