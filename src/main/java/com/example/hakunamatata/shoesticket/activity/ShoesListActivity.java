/*
 * Searches for shoes either by barcode or by style and colour codes passed in the launching
 * intent, by posting a form to the saved server address. The JSON reply is turned into a list
 * shown through SearchShoeAdapter. Tapping an item that has stock opens CustomerActivity with the
 * shoe ID and the customer name. The raw reply is kept in jsonShoeList so a recreated activity can
 * rebuild the list without searching again. A network receiver is tied to onResume and onPause,
 * and the request queue is stopped in onDestroy.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.adapter.SearchShoeAdapter;
import com.example.hakunamatata.shoesticket.exceptionhandler.ExceptionHandler;
import com.example.hakunamatata.shoesticket.model.SearchShoeData;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoesListActivity extends AppCompatActivity {

    private static final String TAG = "ShoesListActivity";
    RecyclerView recyclerSearchShoe;
    SearchShoeAdapter searchShoeAdapter;
    List<SearchShoeData> searchShoeDataList=new ArrayList<>();
    SearchShoeData searchShoeData;
    String colorID, styleID,barcode;
    private NetworkBroadcastReceiver networkBroadcastReceiver;

    private String POSTPARAM_COLORID = "ColorCode";
    private String POSTPARAM_STYLEID = "StyleCode";
    private String POSTPARAM_BARCODE ="ProductBarcode";
    private ProgressDialog mprogress;
    private RequestQueue queue;
    public static final String KEY_SHOEID = "shoeid";
    /**
     * Raw search reply; the empty string means none has arrived, and onCreate checks for it to
     * decide whether to search again.
     */
    String jsonShoeList = "";
    String custname="";
    public final String KEY_SAVEDJSON="SAVEDJSON";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default handler for the whole process, covering every thread that has no
        // handler of its own, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ShoesListActivity.this));
        setContentView(R.layout.activity_shoes_list);
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mprogress = new ProgressDialog(this);
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);
        mprogress.setMessage("Please Wait");
        Bundle bundle=getIntent().getExtras();
        // Without extras, the view lookup and the search are both skipped, and the screen stays
        // empty.
        if(bundle!=null){
            barcode=bundle.getString("barcode");
            colorID=bundle.getString("CID");
            styleID=bundle.getString("SID");
            custname=bundle.getString("custname");
            Log.d(TAG, "onCreate: colorID from PlaceOrderactivity : "+colorID );
            Log.d(TAG, "onCreate: styleID from PlacerderActivity : "+styleID );
            Log.d(TAG, "onCreate: barcode from CustomerActivity : "+barcode );
            recyclerSearchShoe = findViewById(R.id.recyclerSearchShoe);
            // The list is only made visible once parseJson has set an adapter.
            CommonFunctions.setVerticalRecyclerView(this, recyclerSearchShoe);
            // On a fresh start the search runs only when connected; after a recreation the saved
            // response is parsed again, unless none had come, for example after a rotation while
            // the search was in flight.
            if(savedInstanceState==null||savedInstanceState.getString(KEY_SAVEDJSON).equals("")) {
                if (CommonFunctions.isConnected(this)) {
                    searchShoes();
                }
            }
            else{
                parseJson(savedInstanceState.getString(KEY_SAVEDJSON));
                jsonShoeList=savedInstanceState.getString(KEY_SAVEDJSON);
            }


        }
    }

    private void searchShoes() {
        mprogress.show();
        // The server address saved in preferences is used as the URL prefix as stored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(this)+"/QuikKixAPP/api/Shoe/SearchShoe",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mprogress.dismiss();
                        if (response != null) {
                            parseJson(response);
                            jsonShoeList=response;
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                mprogress.dismiss();
                Toast.makeText(ShoesListActivity.this, "Search failed, please try again", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Matches the form encoding Volley applies to the map returned by getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // A non-empty barcode is sent alone; otherwise both codes are sent. For example,
                // barcode "" with style "S1" and colour "C2" posts StyleCode=S1&ColorCode=C2.
                // barcode must be non-null here, since equals is called on it.
                if(!barcode.equals("")){
                    params.put(POSTPARAM_BARCODE,barcode);
                }
                else {
                    params.put(POSTPARAM_STYLEID, styleID);
                    params.put(POSTPARAM_COLORID, colorID);
                }
                return params;
            }

        };
        // Kept in a field so onDestroy can stop it; the field stays null when no search was
        // started.
        queue = Volley.newRequestQueue(this);
        queue.add(stringRequest);
    }
    private void parseJson(String response) {
        try {
            JSONObject jsonObjectResponse = new JSONObject(response);
            // Any Message other than "Success" closes the screen with a "No product found" toast.
            // No list is shown in that case.
            if (jsonObjectResponse.getString("Message").equals("Success")) {
                JSONArray searchJson = jsonObjectResponse.getJSONArray("Data");
                Log.d(TAG, "onResponse: " + searchJson.toString());
                // Each field is read with getString, so a missing key throws and is caught below,
                // leaving the list unset.
                for (int i = 0; i < searchJson.length(); i++) {
                    JSONObject productObject = searchJson.getJSONObject(i);
                    String ID = productObject.getString("ID");
                    String StockCode = productObject.getString("StockCode");
                    String ColorCode = productObject.getString("ColorCode");
                    String StyleCode = productObject.getString("StyleCode");
                    String SizeID = productObject.getString("SizeID");
                    String ShoeName = productObject.getString("ShoeName");
                    String StyleName = productObject.getString("StyleName");
                    String ColorName = productObject.getString("ColorName");
                    String Size = productObject.getString("Size");
                    String Quantity = productObject.getString("Quantity");
                    searchShoeData = new SearchShoeData(ID, StockCode, StyleCode, SizeID, ColorCode, ShoeName, StyleName, ColorName, Size, Quantity);
                    // Items are appended to the shared list, which the adapter below receives.
                    searchShoeDataList.add(searchShoeData);
                }
                searchShoeAdapter = new SearchShoeAdapter(this, searchShoeDataList, new SearchShoeAdapter.MyClickListner() {
                    @Override
                    public void onClick(String shoeID,int quantity) {
                        // A quantity of 0 only shows a toast; any other value opens the customer
                        // screen.
                        if(quantity!=0) {
                            Intent customerIntent = new Intent(ShoesListActivity.this, CustomerActivity.class);
                            customerIntent.putExtra(KEY_SHOEID, shoeID);
                            // Passes the customer name on unchanged from the intent that opened
                            // this screen.
                            customerIntent.putExtra("custname",custname);
                            startActivity(customerIntent);
                        }
                        else{
                            Toast.makeText(ShoesListActivity.this, "No stock available", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                recyclerSearchShoe.setAdapter(searchShoeAdapter);
                recyclerSearchShoe.setVisibility(View.VISIBLE);
            } else {
                finish();
                Toast.makeText(this, "No product found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Holds the empty string if no response came; the recreated screen then searches again.
        outState.putString(KEY_SAVEDJSON,jsonShoeList);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_placeorder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // Cancel behaves the same as the up arrow and just closes the screen.
            case R.id.item_cancel:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Stopping the queue halts its dispatch threads once the screen is destroyed.
            queue.stop();
        }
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
        registerReceiver(networkBroadcastReceiver, mIFNetwork);

    }
}
