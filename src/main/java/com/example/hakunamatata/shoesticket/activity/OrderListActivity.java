/*
 * Shows the signed-in employee's active shoe tickets in a list and keeps that list current from
 * three sources: a server fetch on every resume, the last response saved across recreation, and
 * local "pushNotification" broadcasts that insert or update single tickets. The stored employee
 * type and the static OrderListAdapter.viewAllTickets flag decide which endpoint and HTTP method
 * chooseRequestUrlAndType picks. Both the fetch path and the restore path go through parseJson,
 * which refills the one orderDataList that every adapter is built from. The toolbar menu, back
 * press and up button lead to viewing all tickets or to a logout request that clears stored data
 * and restarts MainActivity in a fresh task.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.NotificationUtils;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.adapter.OrderListAdapter;
import com.example.hakunamatata.shoesticket.exceptionhandler.ExceptionHandler;
import com.example.hakunamatata.shoesticket.firebase.GCMPushRecieverService;
import com.example.hakunamatata.shoesticket.model.OrderData;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends AppCompatActivity {

    /**
     * Floating button that opens PlaceOrderActivity; chooseRequestUrlAndType shows or hides it, so
     * it must be found before that method first runs.
     */
    private Button fab;
    private RecyclerView orderRecyclerView;
    /**
     * Blocking dialog that cannot be cancelled; each request's success and error listener must
     * dismiss it, or the screen stays covered.
     */
    private ProgressDialog mprogress;

    private BroadcastReceiver broadcastReceiver;

    private static final String POSTPARAM_EMPID = "EmployeeID";

    private static final String KEY_SAVEDJSON = "SAVEDJSON";

    /**
     * Raw body of the last fetched list; onSaveInstanceState stores it so a recreated activity can
     * rebuild the list without a network call.
     */
    private String jsonOrderList = "";

    /**
     * Cleared and refilled in place, never reassigned, so the adapter attached to the RecyclerView
     * and the broadcast receiver both work on this same list instance.
     */
    private List<OrderData> orderDataList= new ArrayList<>();

    private OrderData orderData;

    private OrderListAdapter orderListAdapter;

    private static final String TAG = "OrderListActivity";

    /**
     * Both are refreshed from DataPreference on every chooseRequestUrlAndType call; empId is what
     * getParams later sends as EmployeeID.
     */
    private String empType = "";
    private String empId = "";

    private NetworkBroadcastReceiver networkBroadcastReceiver;

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while this screen is in front, and the next line installs the
        // ExceptionHandler for every thread in the process, not just this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_order_list);

        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        requestQueue = Volley.newRequestQueue(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab = findViewById(R.id.fab);

        orderRecyclerView = findViewById(R.id.orderRecyclerView);
        CommonFunctions.setVerticalRecyclerView(this,orderRecyclerView);

        mprogress = new ProgressDialog(this);
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);
        mprogress.setMessage("Please wait...");

        // The map's URLTYPE entry holds a Volley method constant as text, so it is parsed back to
        // an int here; each call also rereads the stored employee fields and sets fab visibility.
        String url = chooseRequestUrlAndType().get("URL");
        int requestType = Integer.parseInt(chooseRequestUrlAndType().get("URLTYPE"));

        setUpBroadcastReceiver();

        // A fresh start fetches only when online; a recreation reparses the saved JSON instead,
        // and onResume runs a fetch again in both cases.
        if(savedInstanceState == null)
        {           
            if(CommonFunctions.isConnected(this))
                getOrderList(requestType,url);
        }
        else
        {
            parseJson(savedInstanceState.getString(KEY_SAVEDJSON));
            jsonOrderList = savedInstanceState.getString(KEY_SAVEDJSON);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderListActivity.this,PlaceOrderActivity.class);
                startActivity(intent);
            }
        });

        // getBoolean returns false when the key is absent, so any extras bundle without
        // ISNEWVERSION also triggers the version check while online.
        if(getIntent().getExtras()!=null) {
            if (!getIntent().getExtras().getBoolean("ISNEWVERSION")&&CommonFunctions.isConnected(this)) {
                BaseActivity baseActivity = new BaseActivity();
                baseActivity.getAppVersion(this);
            }
        }
    }
    
    /**
     * Example: a stored type of "SalesPerson" with viewAllTickets false gives a POST to the
     * salesperson endpoint and a visible fab; any other type, or view-all mode, gives a GET to the
     * store endpoint.
     */
    private HashMap<String,String> chooseRequestUrlAndType()
    {
        int requestType;
        String url;

        HashMap<String,String> hashMap = new HashMap<>();

        empType    = DataPreference.getInstance(this).getString(DataPreference.KEY_EMPTYPE,"");
        empId      = DataPreference.getInstance(this).getString(DataPreference.KEY_EMPID,"");

        Log.d(TAG, "chooseRequestUrlAndType: Employee Type : "+empType);
        Log.d(TAG, "chooseRequestUrlAndType: EmployeeID    : "+empId);
        Log.d(TAG, "chooseRequestUrlAndType: View All ? "+OrderListAdapter.viewAllTickets);

        if(empType.equals("SalesPerson")&&!OrderListAdapter.viewAllTickets) {
            requestType = Request.Method.POST;

            url = SettingsPreference.getIPAddress(this)+"/QuikKixAPP/api/Ticket/GetSalesPersonActiveTickets/";
            fab.setVisibility(View.VISIBLE);
        }
        else
        {
            requestType = Request.Method.GET;

            url = SettingsPreference.getIPAddress(this)+"/QuikKixAPP/api/Ticket/GetStoreManActiveTickets";
            // In view-all mode the fab keeps whatever visibility it already had, so a salesperson
            // keeps the button while viewing all tickets.
            if(!OrderListAdapter.viewAllTickets)
                fab.setVisibility(View.GONE);
        }

        hashMap.put("URL",url);
        hashMap.put("URLTYPE",String.valueOf(requestType));

        Log.d(TAG, "onCreate: URL : "+url);

        return hashMap;
    }

    /**
     * Fires an asynchronous request; the result reaches the screen only through parseJson in the
     * listener, and an error just logs and dismisses the dialog, leaving the current list
     * untouched.
     */
    private void getOrderList(int requestType, String url)
    {
        mprogress.show();
        StringRequest stringRequest = new StringRequest(requestType,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mprogress.dismiss();
                Log.d(TAG, "onResponse: "+response);

                // jsonOrderList is assigned after parsing, so it always holds the last body the
                // server returned, even one whose Message was not Success.
                if(response!=null)
                {
                    parseJson(response);
                    jsonOrderList = response;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: "+error.getMessage());
                mprogress.dismiss();
            }
        }){
            // The EmployeeID form field goes into the request body, which Volley builds only for
            // body-carrying methods such as POST; the GET request for the store list sends no
            // body.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_EMPID,empId);
                return params;
            }
        };
        // One request queue serves every call of this screen.
        requestQueue.add(stringRequest);
    }

    /**
     * Clears the list before parsing, so a body without Success, or a parse failure partway
     * through, leaves an empty or partly filled list rather than the previous one.
     */
    private void parseJson(String jsonString)
    {
        orderDataList.clear();

        try {
            JSONObject response = new JSONObject(jsonString);
            // A missing Message, Data or ticket field throws JSONException, which the catch at the
            // end logs, and the list stays as far as it was filled.
            if(response.getString("Message").equals("Success")) {

                JSONArray listJsonArray = response.getJSONArray("Data");

                for (int i = 0; i < listJsonArray.length(); i++) {
                    JSONObject orderObject = listJsonArray.getJSONObject(i);

                    String TicketID          = orderObject.getString("TicketID");
                    String EmployeeID        = orderObject.getString("EmployeeID");
                    String EmployeeName      = orderObject.getString("EmployeeName");
                    String CustomerName      = orderObject.getString("CustomerName");
                    String TicketStage       = orderObject.getString("TicketStage");
                    String TicketBackgroundColor = orderObject.getString("TicketBackgroundColor");
                    String TicketGoneColor       = orderObject.getString("TicketGoneColor");
                    String TicketButtonColor     = orderObject.getString("TicketButtonColor");
                    String TicketNextStage       = orderObject.getString("TicketNextStage");
                    String ShoeID                = orderObject.getString("ShoeID");
                    String ShoeName              = orderObject.getString("ShoeName");
                    String StockCode             = orderObject.getString("StockCode");
                    String StyleCode             = orderObject.getString("StyleCode");
                    String RackLocation          = orderObject.getString("RackLocation");
                    String ColorCode             = orderObject.getString("ColorCode");
                    String Size                  = orderObject.getString("Size");
                    String CurrentStock          = orderObject.getString("CurrentStock");
                    String OrderStatus           = orderObject.getString("OrderStatus");
                    // Turns a compact time into hours and minutes, e.g. "0930" becomes "09:30";
                    // values shorter than four characters throw StringIndexOutOfBoundsException,
                    // which the JSONException handler does not catch.
                    String CreatedTime           = orderObject.getString("CreatedTime").substring(0,2)+":"+orderObject.getString("CreatedTime").substring(2,4);

                    orderData = new OrderData(TicketID,EmployeeID,EmployeeName,CustomerName,TicketStage,TicketBackgroundColor,TicketGoneColor,TicketButtonColor,TicketNextStage,ShoeID,ShoeName,StockCode,StyleCode,RackLocation,ColorCode,Size,CurrentStock,OrderStatus,CreatedTime);
                    orderDataList.add(orderData);
                }

                // A new adapter is built on every successful parse but attached only when the view
                // has none; otherwise the already attached adapter is reset and notified.
                orderListAdapter = new OrderListAdapter(this,orderDataList,orderRecyclerView);



                if(orderRecyclerView.getAdapter()==null)
                    orderRecyclerView.setAdapter(orderListAdapter);
                else {
                    // Resets the adapter's static clicked-item state before the refresh, since
                    // positions from the old list no longer match the new one.
                    OrderListAdapter.initClickedItems();
                    orderRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            else
            {
                // The list was already cleared above, so notifying here makes an attached adapter
                // show no tickets.
                if(orderRecyclerView.getAdapter()!=null)
                    orderRecyclerView.getAdapter().notifyDataSetChanged();
            }

            orderRecyclerView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only builds the receiver; onResume registers it for local "pushNotification" broadcasts and
     * onPause unregisters it, so updates arrive only while the screen is in front.
     */
    private void setUpBroadcastReceiver()
    {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("pushNotification"))
                {
                    Bundle bundle = intent.getExtras();
                    String NotificationType             = bundle.getString("notiType");
                    String TicketID                     = bundle.getString("TicketID");
                    String TicketStage                  = bundle.getString("TicketStage");
                    String TicketNextStage              = bundle.getString("TicketNextStage");
                    String EmployeeID                   = bundle.getString("EmployeeID");
                    String EmployeeName                 = bundle.getString("EmployeeName");
                    String CustomerName                 = bundle.getString("CustomerName");
                    String TicketBackgroundColor        = bundle.getString("TicketBackgroundColor");
                    String TicketGoneColor              = bundle.getString("TicketGoneColor");
                    String TicketButtonColor            = bundle.getString("TicketButtonColor");
                    String ShoeID                       = bundle.getString("ShoeID");
                    String ShoeName                     = bundle.getString("ShoeName");
                    String StockCode                    = bundle.getString("StockCode");
                    String StyleCode                    = bundle.getString("StyleCode");
                    String RackLocation                 = bundle.getString("RackLocation");
                    String ColorCode                    = bundle.getString("ColorCode");
                    String Size                         = bundle.getString("Size");
                    String CurrentStock                 = bundle.getString("CurrentStock");
                    String OrderStatus                  = bundle.getString("OrderStatus");
                    // Same four-character time format as in parseJson, stored as the created date
                    // of a new or updated ticket.
                    String CreatedDate                  = bundle.getString("CreatedTime").substring(0,2)+":"+bundle.getString("CreatedTime").substring(2,4);

                    Log.d(TAG, "onReceive: Notification Type : "+NotificationType);

                    // Type "neworder" puts a ticket at the top; any other type updates an existing
                    // ticket that has the same TicketID, and does nothing when no ticket matches.
                    if(NotificationType.equals("neworder")) {
                        orderData = new OrderData(TicketID, EmployeeID, EmployeeName, CustomerName, TicketStage, TicketBackgroundColor, TicketGoneColor, TicketButtonColor, TicketNextStage, ShoeID
                                , ShoeName, StockCode, StyleCode, RackLocation, ColorCode, Size, CurrentStock, OrderStatus, CreatedDate);

                        // Until a Success response has been parsed no adapter is attached, so the
                        // list gets one here.
                        orderDataList.add(0, orderData);
                        // Marks position 0 in the adapter's static click state so it matches the
                        // item just inserted at the front.
                        OrderListAdapter.initializeNewItemClick(0);
                        if (orderRecyclerView.getAdapter() == null)
                            orderRecyclerView.setAdapter(new OrderListAdapter(OrderListActivity.this, orderDataList, orderRecyclerView));
                        orderRecyclerView.getAdapter().notifyItemInserted(0);
                        // Every existing row moved down one place, so all positions are rebound
                        // rather than only the inserted one.
                        orderRecyclerView.getAdapter().notifyItemRangeChanged(0, orderDataList.size());
                        orderRecyclerView.smoothScrollToPosition(0);
                    }
                    else
                    {
                        // The loop runs over the whole list, so every entry with a matching
                        // TicketID is updated and the view scrolls to the last match.
                        for (int i = 0; i < orderDataList.size(); i++) {
                            if (orderDataList.get(i).getTicketID().equals(TicketID)) {
                                OrderData orderData = orderDataList.get(i);
                                orderData.setTicketBackgroundColor(TicketBackgroundColor);
                                orderData.setTicketButtonColor(TicketButtonColor);
                                orderData.setTicketGoneColor(TicketGoneColor);
                                orderData.setTicketNextStage(TicketNextStage);
                                orderData.setOrderStatus(OrderStatus);
                                orderData.setCreatedDate(CreatedDate);
                                orderRecyclerView.getAdapter().notifyItemChanged(i);
                                orderRecyclerView.smoothScrollToPosition(i);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Sends EmployeeID by POST; only a Success message clears stored preferences and opens
     * MainActivity, while any other reply or error leaves the user on this screen.
     */
    private void logoutClick()
    {
        mprogress.setMessage("Logging out...");
        mprogress.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,SettingsPreference.getIPAddress(this)+"/QuikKixAPP/api/Employee/LogoutEmployee/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mprogress.dismiss();

                Log.d(TAG, "onResponse: "+response);

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if(response!=null&&jsonResponse.getString("Message").equals("Success")) {
                        MainActivity.showSweetSuccess(OrderListActivity.this,"Logged out successfully");
                        // commit writes the cleared preferences synchronously, so MainActivity
                        // starts with no saved employee data.
                        DataPreference.getInstance(OrderListActivity.this).edit().clear().commit();
                        Intent intent = new Intent(OrderListActivity.this, MainActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes this activity and everything
                        // else in its task, so back cannot return to the ticket list after logout.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mprogress.dismiss();
                Log.d(TAG, "onErrorResponse: "+error.getMessage());
            }
        }){
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_EMPID,empId);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the raw response rather than the parsed objects; onCreate parses it again on
        // recreation.
        outState.putString(KEY_SAVEDJSON,jsonOrderList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_orderlist, menu);

        // Hides the first menu item for a "StoreMan" employee.
        if(DataPreference.getInstance(this).getString("emptype","").equals("StoreMan"))
            menu.getItem(0).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        String url;
        int requestType;

        switch (id)
        {
            // The view-all flag is static on OrderListAdapter, so it lasts beyond this activity
            // instance; it is toggled only while online, and the list is then fetched again with
            // the matching endpoint.
            case R.id.action_viewall :
                if(!OrderListAdapter.viewAllTickets&&CommonFunctions.isConnected(this)) {
                    OrderListAdapter.viewAllTickets = true;
                    item.setTitle("My Tickets");
                    getSupportActionBar().setTitle("All Tickets");
                }
                else if(CommonFunctions.isConnected(this)) {
                    OrderListAdapter.viewAllTickets = false;
                    item.setTitle("View All Tickets");
                    getSupportActionBar().setTitle("Tickets");
                }

                if(CommonFunctions.isConnected(this)) {

                    url = chooseRequestUrlAndType().get("URL");
                    requestType = Integer.parseInt(chooseRequestUrlAndType().get("URLTYPE"));
                    getOrderList(requestType, url);
                }
                else
                    Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();

                break;
            case R.id.action_logout :
                if(CommonFunctions.isConnected(this))
                    logoutClick();
                else
                    Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                break;
            // The up button and the back key both ask to log out instead of leaving the screen.
            case android.R.id.home :
                openLogoutDialog();
                break;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        openLogoutDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here pairs with the unregister calls in onPause; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,new IntentFilter("pushNotification"));

        IntentFilter mIFNetwork = new IntentFilter();
        mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkBroadcastReceiver, mIFNetwork);

        NotificationUtils.clearNotifications(this);

        // Refetches on every resume, so returning from PlaceOrderActivity shows the new ticket
        // without a push broadcast.
        String url = chooseRequestUrlAndType().get("URL");
        int requestType = Integer.parseInt(chooseRequestUrlAndType().get("URLTYPE"));

        if(CommonFunctions.isConnected(this))
            getOrderList(requestType,url);
        else
        {
            Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the push service's static notification counter once the user has been on this
        // screen.
        GCMPushRecieverService.notificationcount = 0;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        unregisterReceiver(networkBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this screen's Volley queue so no further dispatching happens after the activity is
        // gone.
        requestQueue.stop();
    }

    /**
     * Only the Yes button acts, and only when online; No just closes the dialog, which is built
     * again on each call.
     */
    private void openLogoutDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Logout");
        builder.setMessage("Are you sure want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(CommonFunctions.isConnected(OrderListActivity.this))
                    logoutClick();
                else
                    Toast.makeText(OrderListActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("No",null);
        builder.show();
    }

}
