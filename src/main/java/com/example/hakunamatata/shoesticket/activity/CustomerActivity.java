/*
 * Collects the customer's name and posts it as a form-encoded ticket request, together with the
 * stored employee id and the shoe id from the launching intent. The name field is prefilled from
 * the "custname" extra and stays editable. A click checks for an empty name first and then for
 * connectivity. Only after both checks does createTicket show a non-cancelable progress dialog,
 * which both response listeners dismiss. A "Success" reply opens OrderListActivity; any other
 * message is toasted as the server wrote it, and network or JSON errors are only logged.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places the ticket for the chosen shoe and customer, then returns to the ticket list.
 */
public class CustomerActivity extends AppCompatActivity {

    private static final String TAG = "CustomerActivity";

    /**
     * Form field names the ticket endpoint reads; getParams pairs each with its value.
     */
    private static final String POSTPARAM_EMPID = "EmployeeID";
    private static final String POSTPARAM_SHOEID = "ShoeID";
    private static final String POSTPARAM_CUSTNAME = "CustomerName";

    private EditText et_custname;
    private ProgressDialog mprogress;
    /**
     * Read once in onCreate from the extra keyed by ShoesListActivity.KEY_SHOEID; it stays null
     * when that extra is missing.
     */
    private String shoeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mprogress = new ProgressDialog(this);
        mprogress.setCanceledOnTouchOutside(false);
        // Neither Back nor an outside touch closes the dialog, so only the request's listeners end
        // it. While it is up, the screen behind it cannot be clicked again.
        mprogress.setCancelable(false);
        mprogress.setMessage("Placing order...");

        shoeID = getIntent().getStringExtra(ShoesListActivity.KEY_SHOEID);
        et_custname = findViewById(R.id.et_custname);
        et_custname.setText(getIntent().getStringExtra("custname"));
        Button btn_placeorder = findViewById(R.id.btn_placeorder);

        btn_placeorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String custname = et_custname.getText().toString().trim();
                // The value is trimmed, so a name of only spaces counts as empty and no request is
                // sent.
                if (custname.equals("")) {
                    Toast.makeText(CustomerActivity.this, "Please enter customer name", Toast.LENGTH_SHORT).show();
                } else if (CommonFunctions.isConnected(CustomerActivity.this)) {
                    createTicket(custname);
                } else {
                    Toast.makeText(CustomerActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void createTicket(final String custname) {
        mprogress.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(this) + "/QuikKixAPP/api/Ticket/CreateTicket/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a reply that is not JSON leaves the screen idle
                // with no message; the JSONException is only printed.
                mprogress.dismiss();
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getString("Message").equals("Success")) {
                        Toast.makeText(CustomerActivity.this, "Order placed successfully", Toast.LENGTH_SHORT).show();
                        // Back to the list, closing the order screens above it.
                        Intent intent = new Intent(CustomerActivity.this, OrderListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        // The failure text comes straight from the server's Message field.
                        Toast.makeText(CustomerActivity.this, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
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
                // Employee id saved at login, or an empty string when no employee is stored.
                params.put(POSTPARAM_EMPID, DataPreference.getInstance(CustomerActivity.this).getString(DataPreference.KEY_EMPID, ""));
                params.put(POSTPARAM_SHOEID, shoeID);
                // custname is the trimmed value captured at the click, not re-read from the field
                // when Volley builds the body.
                params.put(POSTPARAM_CUSTNAME, custname);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, returning to whatever launched it; super is
        // still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
