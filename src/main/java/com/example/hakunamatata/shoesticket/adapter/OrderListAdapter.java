/*
 * Shows shoe order tickets in a RecyclerView, using one of two row layouts picked by the employee
 * type stored in preferences, and lets the user move each ticket to its next stage over HTTP.
 * Tapping a row's stage button posts the stage shown on the button. On success the row takes new
 * colours and a new label from the server, a notification request follows, and a ticket the server
 * reports as deactivated leaves the list two seconds later. A FINISH tap first asks whether the
 * customer bought the product, posts that answer to a stock update, and only then advances the
 * stage, while the isRemoving flag blocks a second finish. The order list and the per-row panel
 * state are static lists indexed by row position, so their lengths must stay equal, and all
 * requests go through one lazily built Volley queue.
 */
package com.example.hakunamatata.shoesticket.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.example.hakunamatata.shoesticket.model.OrderData;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Row positions index orderDatas and the static state lists alike. Code that inserts an order must
 * call initializeNewItemClick for the same position, and code that removes one must remove the
 * matching slide entry. Otherwise binding reads another row's state or goes past the end of the
 * list.
 */
public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // LOG TAG
    private static final String TAG = "OrderListAdapter";

    // POST PARAMETERS FOR UPDATING TICKET STAGE
    private final String POSTPARAM_TICKETID = "TicketID";
    /**
     * Sent only with the stock update.
     */
    private final String POSTPARAM_EMPLOYEEID = "EmployeeID";
    /**
     * Its value is the text of the stage button at the moment of the click, i.e. the stage the
     * ticket is moving to.
     */
    private final String POSTPARAM_TICKETSTAGE = "TicketStage";

    // POST PARAMETERS FOR UPDATING STOCK QUANTITY
    private final String POSTPARAM_SHOEID = "ShoeID";
    /**
     * Always filled with "1" in updateStockQuantity.
     */
    private final String POSTPARAM_QUANTITY = "Quantity";
    /**
     * Carries "yes" or "no", taken from the button the user chose in the finish dialog.
     */
    private final String POSTPARAM_YESORNO = "StockUpdate";

    // VIEWTYPE
    private static final int VIEW_STORE_MAN = 1;
    /**
     * Chosen only when the stored employee type is exactly "SalesPerson". Any other value,
     * including the empty default, gives store man rows.
     */
    private static final int VIEW_SALES_PERSON = 0;

    // VARIABLES
    private ProgressDialog mProgress;

    // Expanded/collapsed state of each row's slide panel
    private static List<Boolean> mIsSlideClicked = new ArrayList<>();
    /**
     * Gets one false entry per position, in step with mIsSlideClicked, from initClickedItems and
     * initializeNewItemClick.
     */
    private static List<Boolean> mUpdateTicketStageClicked = new ArrayList<>();
    /**
     * Read only by sales-person rows. When true, their stage button is hidden and gets no click
     * handler. Store man rows ignore it.
     */
    public static boolean viewAllTickets = false;

    // FLAG boolean for not updating/deleting other ticket while the ticket is still processing.
    boolean isRemoving = false;

    /**
     * Static, so each new adapter replaces the list for every instance. Assignment shares the
     * caller's list, so removals made here are also seen by whoever passed it in.
     */
    private static List<OrderData> orderDatas;
    private Context context;
    /**
     * Kept so the delayed removal can reach the adapter that is actually attached and send it
     * change notifications.
     */
    private RecyclerView orderRecyclerView;
    /** One queue, on the application context, carries every adapter's requests. */
    private static RequestQueue requestQueue;

    /**
     * The progress dialog cannot be cancelled by the user. Only the request callbacks close it, so
     * it stays up for the whole request. The list must be assigned before initClickedItems runs,
     * because that method sizes the state lists from it.
     */
    public OrderListAdapter(Context context, List<OrderData> orderDatas, RecyclerView recyclerView) {
        mProgress = new ProgressDialog(context);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setCancelable(false);
        mProgress.setMessage("Updating ticket stage...");
        this.orderDatas = orderDatas;
        this.context = context;
        this.orderRecyclerView = recyclerView;
        initClickedItems();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The view type comes from getItemViewType. Store man rows inflate row_order; every other
        // type inflates row_order_salesperson.
        if (viewType == VIEW_STORE_MAN) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.row_order, parent, false);
            viewHolder = new StoreManViewHolder(view);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.row_order_salesperson, parent, false);
            viewHolder = new SalesPersonViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Both holder types have the same fields, but they are separate classes, so each branch
        // needs its own cast.
        if (holder.getItemViewType() == VIEW_STORE_MAN) {
            final StoreManViewHolder viewHolder = (StoreManViewHolder) holder;
            final OrderData orderData = orderDatas.get(position);

            // Restore slide panel state
            if (mIsSlideClicked.get(position)) {
                // A recycled view may still show the panel of the row it held before. The saved
                // flag for this position therefore decides the state, not the view's current
                // visibility.
                slideDown(viewHolder.btn_slide,
                        viewHolder.linearLayout_slide);
            } else {
                slideUp(viewHolder.btn_slide,
                        viewHolder.linearLayout_slide);
            }

            // The click handler strips this "#" to get the ticket ID back from the text, so the
            // two formats must stay matched.
            viewHolder.tv_ticketid.setText("#" + orderData.getTicketID());
            viewHolder.tv_time.setText(orderData.getCreatedDate());
            viewHolder.tv_sometext.setText(orderData.getRackLocation() + " | " + orderData.getStockCode());
            viewHolder.tv_colorsize.setText(orderData.getColorCode() + " | " + orderData.getSize());
            viewHolder.tv_custname.setText(orderData.getCustomerName());
            viewHolder.tv_salesperson.setText(orderData.getEmployeeName());
            viewHolder.tv_currentstock.setText(orderData.getCurrentStock());
            // Color.parseColor throws IllegalArgumentException for a malformed string, so the
            // colour fields must be colour strings such as "#RRGGBB".
            viewHolder.relativeLayout_top.setBackgroundColor(Color.parseColor(orderData.getTicketBackgroundColor()));
            viewHolder.linearLayout_slide.setBackgroundColor(Color.parseColor(orderData.getTicketGoneColor()));
            viewHolder.btn_scan.setBackgroundColor(Color.parseColor(orderData.getTicketButtonColor()));
            viewHolder.btn_scan.setText(orderData.getTicketNextStage());
            // On store man rows the button is hidden once the next stage is FINISH, so finishing
            // is left to sales-person rows.
            if (orderData.getTicketNextStage().equals("FINISH")) {
                viewHolder.btn_scan.setVisibility(View.GONE);
            } else {
                viewHolder.btn_scan.setVisibility(View.VISIBLE);
            }

            // Remove deactivated tickets from the list after a short delay.
            if (orderData.getOrderStatus().equals("deactive")) {
                // A deactivated ticket gets no button while it waits to be removed.
                viewHolder.btn_scan.setVisibility(View.GONE);
                // The removal runs two seconds after binding so the row can be seen in its final
                // state first. It changes both the list and the adapter, so the status lists must
                // stay in step with it. The ticket is looked up again, since rows may have moved
                // or it may have been removed by an earlier binding in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // indexOf matches through OrderData.equals, so it finds the object
                        // captured at bind time even if other rows have moved.
                        int index = orderDatas.indexOf(orderData);
                        if (index < 0) {
                            return;
                        }
                        // The order and its slide flag are removed at the same index, which keeps
                        // the two lists aligned for later bindings.
                        orderDatas.remove(index);
                        mIsSlideClicked.remove(index);
                        orderRecyclerView.getAdapter().notifyItemRemoved(index);
                        // Rows from the removed index onward are rebound, so their click listeners
                        // capture their new positions. For example, after removing row 2 of 5, the
                        // old row 3 rebinds as position 2.
                        orderRecyclerView.getAdapter().notifyItemRangeChanged(index, orderDatas.size());
                        Toast.makeText(context, "Ticket ID " + orderData.getTicketID() + " is Finished", Toast.LENGTH_SHORT).show();
                    }
                }, 2000);
            }

            // Listeners capture position at bind time, which is why removals must trigger a rebind
            // of the rows that follow.
            slideUpDownButtonClick(position, viewHolder.relativeLayout_top, viewHolder.btn_slide, viewHolder.linearLayout_slide);
            handleTicketStageButton(position,
                    viewHolder.btn_scan,
                    viewHolder.relativeLayout_top,
                    viewHolder.linearLayout_slide,
                    viewHolder.tv_ticketid,
                    orderData.getEmployeeID(),
                    orderData.getShoeID());
        } else {
            // Sales-person rows bind the same fields as store man rows, but the stage button
            // follows viewAllTickets and the opposite FINISH rule.
            final SalesPersonViewHolder viewHolder = (SalesPersonViewHolder) holder;
            // Restore slide panel state
            if (mIsSlideClicked.get(position)) {
                slideDown(viewHolder.btn_slide, viewHolder.linearLayout_slide);
            } else {
                slideUp(viewHolder.btn_slide, viewHolder.linearLayout_slide);
            }

            OrderData orderData = orderDatas.get(position);

            viewHolder.tv_ticketid.setText("#" + orderData.getTicketID());
            viewHolder.tv_time.setText(orderData.getCreatedDate());
            viewHolder.tv_sometext.setText(orderData.getRackLocation() + " | " + orderData.getStockCode());
            viewHolder.tv_colorsize.setText(orderData.getColorCode() + " | " + orderData.getSize());
            viewHolder.tv_custname.setText(orderData.getCustomerName());
            viewHolder.tv_salesperson.setText(orderData.getEmployeeName());
            viewHolder.tv_currentstock.setText(orderData.getCurrentStock());
            viewHolder.relativeLayout_top.setBackgroundColor(Color.parseColor(orderData.getTicketBackgroundColor()));
            viewHolder.linearLayout_slide.setBackgroundColor(Color.parseColor(orderData.getTicketGoneColor()));
            viewHolder.btn_scan.setBackgroundColor(Color.parseColor(orderData.getTicketButtonColor()));
            viewHolder.btn_scan.setText(orderData.getTicketNextStage());

            // When all tickets are shown, the button is hidden whatever stage the ticket is at.
            if (viewAllTickets) {
                viewHolder.btn_scan.setVisibility(View.GONE);
            }

            if (!viewAllTickets) {
                // Here the button shows only at FINISH. For example, a next stage of "FINISH"
                // makes it visible, and any other stage hides it, so a salesperson only finishes
                // tickets.
                if (orderData.getTicketNextStage().equals("FINISH")) {
                    viewHolder.btn_scan.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btn_scan.setVisibility(View.GONE);
                }
            }

            slideUpDownButtonClick(position, viewHolder.relativeLayout_top, viewHolder.btn_slide, viewHolder.linearLayout_slide);
            // In the view-all mode no stage handler is attached for this bind.
            if (!viewAllTickets) {
                handleTicketStageButton(position,
                        viewHolder.btn_scan,
                        viewHolder.relativeLayout_top,
                        viewHolder.linearLayout_slide,
                        viewHolder.tv_ticketid,
                        orderData.getEmployeeID(),
                        orderData.getShoeID());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Read from preferences for every position, so all rows share one view type.
        String access = DataPreference.getInstance(context).getString(DataPreference.KEY_EMPTYPE, "");
        return (access.equals("SalesPerson") ? VIEW_SALES_PERSON : VIEW_STORE_MAN);
    }

    @Override
    public int getItemCount() {
        return orderDatas.size();
    }

    /**
     * Attaches the stage button's click handler. The ticket ID and stage are read from the views
     * at click time, not from the data at bind time. After a successful update the button shows
     * the new next stage, so the next tap posts that stage.
     */
    private void handleTicketStageButton(final int position,
                                         final Button btn_scan,
                                         final RelativeLayout relativeLayout_top,
                                         final LinearLayout linearLayout_slide,
                                         final TextView tv_ticketid,
                                         final String employeeID,
                                         final String shoeID) {
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, "#1024" becomes "1024". Every "#" is removed, not only the first
                // one.
                final String ticketID = tv_ticketid.getText().toString().replace("#", "");
                final String ticketStage = btn_scan.getText().toString();

                Log.d(TAG, "onClick: Ticket ID            : " + ticketID);
                Log.d(TAG, "onClick: Current Ticket Stage : " + ticketStage);

                // FINISH goes through the purchase question and the stock update. Every other
                // stage is posted straight to the stage update.
                if (ticketStage.equals("FINISH")) {
                    // Only one finishing flow may run at a time. The flag is set before the stock
                    // request and cleared when a deactivated ticket has been removed, or as soon
                    // as the finish does not go through.
                    if (!isRemoving) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Finish");
                        builder.setMessage("Did Customer Purchased the Product?");
                        // Both answers run the same flow. They differ only in the "yes" or "no"
                        // passed as the stock update flag.
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (CommonFunctions.isConnected(context)) {
                                    // The flag is set before the request goes out. Each failure
                                    // path in the stock and stage callbacks clears it again.
                                    isRemoving = true;
                                    updateStockQuantity(ticketID, employeeID, shoeID, "yes", ticketStage, position, btn_scan, relativeLayout_top, linearLayout_slide);
                                } else {
                                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (CommonFunctions.isConnected(context)) {
                                    isRemoving = true;
                                    updateStockQuantity(ticketID, employeeID, shoeID, "no", ticketStage, position, btn_scan, relativeLayout_top, linearLayout_slide);
                                } else {
                                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.show();
                    } else {
                        // Nothing is sent while another finish is still in progress.
                        Toast.makeText(context, "Please wait while other ticket is removing", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (CommonFunctions.isConnected(context)) {
                        // Non-finish stages show the progress dialog here. The finish path shows
                        // it inside updateStockQuantity.
                        mProgress.show();
                        updateTicketStage(ticketID, ticketStage, position, btn_scan, relativeLayout_top, linearLayout_slide);
                    } else {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Posts the ticket ID and stage. When the reply's Message is "Success", the four display
     * fields under Data are copied both into the views and into the OrderData at position, so a
     * later rebind shows the same stage and colours.
     */
    private void updateTicketStage(final String ticketID,
                                   final String ticketStage,
                                   final int position,
                                   final Button btn_scan,
                                   final RelativeLayout relativeLayout_top,
                                   final LinearLayout linearLayout_slide) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                SettingsPreference.getIPAddress(context) + "/QuikKixAPP/api/Ticket/UpdateTicketStage/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so the dialog closes whatever the reply contains.
                        mProgress.dismiss();
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {

                            try {
                                // A reply that is not JSON, or that lacks a key read below, throws
                                // into the catch, which logs the error and releases the finishing
                                // lock.
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("Message").equals("Success")) {
                                    // Update the row from the data returned by the server
                                    JSONObject dataObject = jsonObject.getJSONObject("Data");
                                    // Assign Visual Changes via Update
                                    btn_scan.setText(dataObject.getString("TicketNextStage"));
                                    // These colour strings pass through Color.parseColor, so a
                                    // malformed value also ends in the catch, after the button
                                    // text has already changed.
                                    relativeLayout_top.setBackgroundColor(Color.parseColor(dataObject.getString("TicketBackgroundColor")));
                                    linearLayout_slide.setBackgroundColor(Color.parseColor(dataObject.getString("TicketGoneColor")));
                                    btn_scan.setBackgroundColor(Color.parseColor(dataObject.getString("TicketButtonColor")));

                                    // Update List Data
                                    final OrderData orderData = orderDatas.get(position);
                                    // Storing the server values in the list keeps the row correct
                                    // when it scrolls away and is bound again.
                                    orderData.setTicketBackgroundColor(dataObject.getString("TicketBackgroundColor"));
                                    orderData.setTicketGoneColor(dataObject.getString("TicketGoneColor"));
                                    orderData.setTicketButtonColor(dataObject.getString("TicketButtonColor"));
                                    orderData.setTicketNextStage(dataObject.getString("TicketNextStage"));

                                    // The button is hidden on either row type once the server says
                                    // the next stage is FINISH.
                                    if (dataObject.getString("TicketNextStage").equals("FINISH")) {
                                        btn_scan.setVisibility(View.GONE);
                                    }

                                    // Remove deactivated tickets from the list after a short delay.
                                    if (dataObject.getString("OrderStatus").equals("deactive")) {
                                        // A deactivated ticket loses its button at once and leaves
                                        // the list two seconds later, using the same re-lookup as
                                        // the removal in onBindViewHolder.
                                        btn_scan.setVisibility(View.GONE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The ticket is looked up again, since a refresh
                                                // or a push may have moved or replaced the rows.
                                                int index = orderDatas.indexOf(orderData);
                                                // If the ticket is no longer in the list, only the
                                                // toast and the lock release run.
                                                if (index >= 0) {
                                                    orderDatas.remove(index);
                                                    mIsSlideClicked.remove(index);
                                                    orderRecyclerView.getAdapter().notifyItemRemoved(index);
                                                    orderRecyclerView.getAdapter().notifyItemRangeChanged(index, orderDatas.size());
                                                }
                                                Toast.makeText(context, "Ticket ID " + ticketID + " is Finished", Toast.LENGTH_SHORT).show();
                                                // The lock is released only after the removal, so no
                                                // other finish can start while this row is still on
                                                // screen.
                                                isRemoving = false;
                                            }
                                        }, 2000);
                                    } else {
                                        // A ticket that stays active releases the lock straight
                                        // away.
                                        isRemoving = false;
                                    }

                                    // Send Notification
                                    sendNotification(ticketID, dataObject.getString("EmployeeID"));
                                } else {
                                    // A refused update releases the finishing lock so the user
                                    // can retry.
                                    isRemoving = false;
                                }
                            } catch (Exception e) {
                                // Reached for malformed JSON, a missing key or a bad colour
                                // string. In each case the lock is released so the user can try
                                // again.
                                Log.e(TAG, "onResponse: " + e.getMessage());
                                isRemoving = false;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures close the dialog and release the lock. The row
                        // keeps its old stage and colours.
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        mProgress.dismiss();
                        isRemoving = false;
                    }
                }) {
            // Volley encodes the getParams map as a form body, so this content type has to match
            // that encoding.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_TICKETID, ticketID);
                params.put(POSTPARAM_TICKETSTAGE, ticketStage);
                return params;
            }
        };
        // Goes through the shared queue, so this request and the notification it triggers use one
        // queue.
        requestQueue().add(stringRequest);
    }

    /**
     * Fire-and-forget: the reply and any error are only logged and change neither the list nor the
     * lock. The employee ID comes from the server's Data, not from the row that was bound.
     */
    private void sendNotification(final String ticketID,
                                  final String employeeID) {
        Log.d(TAG, "sendNotification: EmployeeID : " + employeeID);
        Log.d(TAG, "sendNotification: TicketID   : " + ticketID);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                SettingsPreference.getIPAddress(context) + "/QuikKixAPP/api/Notification/TicketStageUpdateNotification/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: Push Notification : " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
                // These keys are written out directly, with the same text as the POSTPARAM
                // constants used by the other requests.
                params.put("EmployeeID", employeeID);
                params.put("TicketID", ticketID);
                return params;
            }
        };
        requestQueue().add(stringRequest);
    }

    /**
     * First step of the finish flow. It posts the stock answer with a quantity of 1, and if the
     * reply parses as JSON it chains into updateTicketStage with ticketStage, which is FINISH
     * here. The progress dialog is shown again for that second request only when it comes from the
     * handler, so the stage update runs without one here.
     */
    private void updateStockQuantity(final String ticketID,
                                     final String employeeID,
                                     final String shoeID,
                                     final String yesOrNo,
                                     final String ticketStage,
                                     final int position,
                                     final Button btn_scan,
                                     final RelativeLayout relativeLayout_top,
                                     final LinearLayout linearLayout_slide) {
        // Show Progress
        mProgress.show();
        // Send the customer's purchase answer to the stock update, then advance the ticket stage.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                SettingsPreference.getIPAddress(context) + "/QuikKixAPP/api/Shoe/UpdateShoeStock/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog closes before the stage update is queued.
                        mProgress.dismiss();
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            // Building a JSONObject only checks that the reply parses as JSON. If
                            // it does not, the exception skips the stage update, so the ticket
                            // stays at FINISH and the user may try again.
                            new JSONObject(response);
                            // The position and views captured at the finish tap are passed on, so
                            // the stage update changes the same row.
                            updateTicketStage(ticketID, ticketStage, position, btn_scan, relativeLayout_top, linearLayout_slide);
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: " + e.getMessage());
                            // A failed parse ends the flow here and releases the lock, so the
                            // stage is not advanced.
                            isRemoving = false;
                            Toast.makeText(context, "Stock update failed, please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        // A failed stock request also stops the flow before the stage update.
                        mProgress.dismiss();
                        isRemoving = false;
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_TICKETID, ticketID);
                params.put(POSTPARAM_EMPLOYEEID, employeeID);
                params.put(POSTPARAM_SHOEID, shoeID);
                // Each finish counts as a single unit.
                params.put(POSTPARAM_QUANTITY, String.valueOf(1));
                params.put(POSTPARAM_YESORNO, yesOrNo);
                return params;
            }
        };
        requestQueue().add(stringRequest);
    }

    /**
     * Builds the queue on first use. The application context keeps the queue from holding the
     * activity, and the static field lets every adapter instance reuse one queue.
     */
    private RequestQueue requestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The row header and the slide button both toggle the panel. The flag for position i flips
     * first, then the view's visibility chooses the animation. For example, a flag of false with
     * the panel gone becomes true and slides the panel down.
     */
    private void slideUpDownButtonClick(final int i,
                                        final RelativeLayout relative_layoutTop,
                                        final Button btn_slide,
                                        final LinearLayout linearLayout_slide) {
        relative_layoutTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSlideClicked.set(i, !mIsSlideClicked.get(i));

                // The choice comes from the view itself, not from the flag, so the animation
                // matches what is on screen.
                if (linearLayout_slide.getVisibility() == View.GONE) {
                    slideDown(btn_slide, linearLayout_slide);
                } else {
                    slideUp(btn_slide, linearLayout_slide);
                }
            }
        });
        btn_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSlideClicked.set(i, !mIsSlideClicked.get(i));

                if (linearLayout_slide.getVisibility() == View.GONE) {
                    slideDown(btn_slide, linearLayout_slide);
                } else {
                    slideUp(btn_slide, linearLayout_slide);
                }
            }
        });
    }

    /**
     * Fades the panel out and sets it to GONE only when the fade ends, so the space it takes
     * collapses after the animation.
     */
    private void slideUp(final Button btn_slide, final LinearLayout linearLayout_slide) {
        btn_slide.setBackground(context.getResources().getDrawable(R.drawable.icon_down));
        linearLayout_slide.animate()
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        linearLayout_slide.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Makes the panel visible at alpha 0 and fades it in. Clearing the listener is needed because
     * a view's animator keeps its listener between animations. Without it, the hide-on-end
     * listener from slideUp would set the panel to GONE as soon as this fade-in finished.
     */
    private void slideDown(final Button btn_slide, final LinearLayout linearLayout_slide) {
        btn_slide.setBackground(context.getResources().getDrawable(R.drawable.icon_up));
        linearLayout_slide.setVisibility(View.VISIBLE);
        linearLayout_slide.setAlpha(0f);
        linearLayout_slide.animate()
                .alpha(1.0f)
                .setListener(null);
    }

    /**
     * Static and appends one false entry per order to each list. For example, three orders added
     * to empty lists give [false, false, false]. orderDatas must already be set, or size() throws.
     */
    public static void initClickedItems() {
        for (int i = 0; i < orderDatas.size(); i++) {
            mIsSlideClicked.add(i, false);
        }

        for (int i = 0; i < orderDatas.size(); i++) {
            mUpdateTicketStageClicked.add(i, false);
        }
    }

    /**
     * Inserts a false entry at position in both lists, shifting later entries up by one. Call it
     * before the adapter is told about the insertion, so binding the new row finds its entry.
     */
    public static void initializeNewItemClick(int position) {
        mIsSlideClicked.add(position, false);
        mUpdateTicketStageClicked.add(position, false);
    }

    /**
     * Holds the views of a row_order row, looked up once so binding does not search the layout
     * again.
     */
    public class StoreManViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time, tv_sometext, tv_colorsize, tv_custname, tv_salesperson, tv_currentstock, tv_ticketid;
        RelativeLayout relativeLayout_top;
        LinearLayout linearLayout_slide;
        Button btn_slide, btn_scan;

        public StoreManViewHolder(View itemView) {
            super(itemView);
            // TextView ID
            tv_ticketid = itemView.findViewById(R.id.tv_ticketid);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_sometext = itemView.findViewById(R.id.tv_sometext);
            tv_colorsize = itemView.findViewById(R.id.tv_colorsize);
            tv_custname = itemView.findViewById(R.id.tv_custname);
            tv_salesperson = itemView.findViewById(R.id.tv_salesperson);
            tv_currentstock = itemView.findViewById(R.id.tv_currentstock);
            // Layout ID
            relativeLayout_top = itemView.findViewById(R.id.relativeLayout_top);
            linearLayout_slide = itemView.findViewById(R.id.linearLayout_slide);
            // Button ID
            btn_slide = itemView.findViewById(R.id.btn_slide);
            btn_scan = itemView.findViewById(R.id.btn_scan);
        }
    }

    /**
     * Looks up the same IDs in row_order_salesperson, so that layout must define every one of
     * them. A missing ID leaves the field null and binding fails.
     */
    public class SalesPersonViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time, tv_sometext, tv_colorsize, tv_custname, tv_salesperson, tv_currentstock, tv_ticketid;
        RelativeLayout relativeLayout_top;
        LinearLayout linearLayout_slide;
        Button btn_slide, btn_scan;

        public SalesPersonViewHolder(View itemView) {
            super(itemView);
            // TextView ID
            tv_ticketid = itemView.findViewById(R.id.tv_ticketid);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_sometext = itemView.findViewById(R.id.tv_sometext);
            tv_colorsize = itemView.findViewById(R.id.tv_colorsize);
            tv_custname = itemView.findViewById(R.id.tv_custname);
            tv_salesperson = itemView.findViewById(R.id.tv_salesperson);
            tv_currentstock = itemView.findViewById(R.id.tv_currentstock);
            // Layout ID
            relativeLayout_top = itemView.findViewById(R.id.relativeLayout_top);
            linearLayout_slide = itemView.findViewById(R.id.linearLayout_slide);
            // Button ID
            btn_slide = itemView.findViewById(R.id.btn_slide);
            btn_scan = itemView.findViewById(R.id.btn_scan);
        }
    }
}
