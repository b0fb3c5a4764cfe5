/*
 * Receives Firebase Cloud Messaging messages and routes them depending on whether the app is in
 * the foreground. A notification payload's body goes to handleNotification, which rebroadcasts it
 * locally only while the app is in front. A data payload is first copied field by field into
 * instance fields, which handleDataMessage then reads. In front, it forwards them all as extras of
 * a NOTI_RECIEVER intent; in the background, it posts a tray notification for new orders only.
 * Because those fields carry the values between the two methods, they must be set before
 * handleDataMessage runs.
 */
package com.example.hakunamatata.shoesticket.firebase;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.example.hakunamatata.shoesticket.NotificationUtils;
import com.example.hakunamatata.shoesticket.activity.OrderListActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;

public class GCMPushRecieverService extends FirebaseMessagingService {
    private static final String TAG = "GCMPushRecieverService";
    String NotificationType, EmployeeID, TicketID, EmployeeName, CustomerName, TicketStage;
    String TicketNextStage, ShoeID, ShoeName, StockCode, Size;
    String StyleCode, RackLocation, ColorCode, OrderStatus, TicketBackgroundColor;
    String TicketGoneColor, TicketButtonColor, CurrentStock, CreatedDate;
    /**
     * These keys name the extras on the forwarded intent; NotificationReciever reads them back by
     * the same strings, such as "notiType" and "EmployeeName".
     */
    public static final String DATA_TITLE = "notiTitle";
    public static final String DATA_MESSAGE = "NotiMessage";
    public static final String DATA_NOTITYPE = "notiType";
    public static final String DATA_EMPID = "EmployeeID";
    public static final String DATA_TICKETID = "TicketID";
    public static final String DATA_EMPNAME = "EmployeeName";
    public static final String DATA_CUSTNAME = "CustomerName";
    public static final String DATA_TICKETSTAGE = "TicketStage";
    public static final String DATA_TICKETBGCOLOR = "TicketBackgroundColor";
    public static final String DATA_TICKETGONECOLOR = "TicketGoneColor";
    public static final String DATA_TICKETBTNCOLOR = "TicketButtonColor";
    public static final String DATA_NEXTTICKETSTAGE = "TicketNextStage";
    public static final String DATA_SHOEID = "ShoeID";
    public static final String DATA_SHOENAME = "ShoeName";
    public static final String DATA_STOKECODE = "StockCode";
    public static final String DATA_STYLECODE = "StyleCode";
    public static final String DATA_RACKLOCATION = "RackLocation";
    public static final String DATA_SIZE = "Size";
    public static final String DATA_COLORCODE = "ColorCode";
    public static final String DATA_ORDERSTATUS = "OrderStatus";
    public static final String DATA_CURRENTSTOCK = "CurrentStock";
    public static final String DATA_DATE = "CreatedTime";
    /**
     * Static, so it counts the new orders that arrive in the background until the list is shown
     * and paused again, which resets it; it drives the pending-order text.
     */
    public static int notificationcount= 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null message is dropped. Otherwise a message may carry a notification payload, a data
        // payload or both, and each part that is present is handled in turn.
        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());
        }

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Data Payload: " + remoteMessage.getData().toString().replace("\\+S", "_"));

            // Map.get returns null for a key the payload lacks, so absent fields are forwarded as
            // null extras. The sender's key for the type is "NotificationType", while the
            // forwarded extra is named "notiType".
            NotificationType = remoteMessage.getData().get("NotificationType");
            EmployeeID = remoteMessage.getData().get("EmployeeID");
            TicketID = remoteMessage.getData().get("TicketID");

            EmployeeName = remoteMessage.getData().get("EmployeeName");
            CustomerName = remoteMessage.getData().get("CustomerName");
            TicketStage = remoteMessage.getData().get("TicketStage");
            TicketBackgroundColor = remoteMessage.getData().get("TicketBackgroundColor");
            TicketGoneColor = remoteMessage.getData().get("TicketGoneColor");
            TicketButtonColor = remoteMessage.getData().get("TicketButtonColor");
            TicketNextStage = remoteMessage.getData().get("TicketNextStage");
            ShoeID = remoteMessage.getData().get("ShoeID");
            ShoeName = remoteMessage.getData().get("ShoeName");
            StockCode = remoteMessage.getData().get("StockCode");
            StyleCode = remoteMessage.getData().get("StyleCode");
            RackLocation = remoteMessage.getData().get("RackLocation");
            ColorCode = remoteMessage.getData().get("ColorCode");
            Size = remoteMessage.getData().get("Size");
            CurrentStock = remoteMessage.getData().get("CurrentStock");
            OrderStatus = remoteMessage.getData().get("OrderStatus");
            CreatedDate = remoteMessage.getData().get("CreatedTime");
            String title = remoteMessage.getData().get("title");

            // The message argument is always the empty string here, so the NotiMessage extra
            // forwarded in the foreground is empty.
            handleDataMessage(title, "");
        }

    }

    private void handleNotification(String body) {
        // Only the foreground case acts; in the background the body is logged and nothing else
        // happens.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Log.d(TAG, "handleNotification: App is in foreground");
            // The intent's action is GCMRegistrationIntentService.NOTI_RECIEVER, the same action
            // NotificationReciever checks; the body travels in the "message" extra.
            Intent pushNotification = new Intent(GCMRegistrationIntentService.NOTI_RECIEVER);
            pushNotification.putExtra("message", body);

            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        } else {
            Log.d(TAG, "handleNotification: App is in background");

        }
    }

    private void handleDataMessage(String title, String message) {
        try {
            // isAppIsInBackground decides the branch at the moment the message arrives; the
            // pending counter grows only in the background branch.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground, broadcast the push message
                Log.d(TAG, "handleDataMessage: app is in foregorund");
                Intent pushNotification = new Intent(GCMRegistrationIntentService.NOTI_RECIEVER);
                pushNotification.putExtra(DATA_NOTITYPE, NotificationType);
                pushNotification.putExtra(DATA_MESSAGE, message);
                pushNotification.putExtra(DATA_TITLE, title);
                pushNotification.putExtra(DATA_EMPID, EmployeeID);
                pushNotification.putExtra(DATA_EMPNAME, EmployeeName);
                pushNotification.putExtra(DATA_CUSTNAME, CustomerName);
                pushNotification.putExtra(DATA_TICKETID, TicketID);
                pushNotification.putExtra(DATA_TICKETSTAGE, TicketStage);
                pushNotification.putExtra(DATA_NEXTTICKETSTAGE, TicketNextStage);
                pushNotification.putExtra(DATA_SHOEID, ShoeID);
                pushNotification.putExtra(DATA_SHOENAME, ShoeName);
                pushNotification.putExtra(DATA_SIZE, Size);
                pushNotification.putExtra(DATA_STOKECODE, StockCode);
                pushNotification.putExtra(DATA_CUSTNAME, CustomerName);
                pushNotification.putExtra(DATA_STYLECODE, StyleCode);
                pushNotification.putExtra(DATA_RACKLOCATION, RackLocation);
                pushNotification.putExtra(DATA_COLORCODE, ColorCode);
                pushNotification.putExtra(DATA_ORDERSTATUS, OrderStatus);
                pushNotification.putExtra(DATA_TICKETBGCOLOR, TicketBackgroundColor);
                pushNotification.putExtra(DATA_TICKETGONECOLOR, TicketGoneColor);
                pushNotification.putExtra(DATA_TICKETBTNCOLOR, TicketButtonColor);
                pushNotification.putExtra(DATA_CURRENTSTOCK, CurrentStock);
                pushNotification.putExtra(DATA_DATE, CreatedDate);

                // setClass makes the system broadcast explicit, so it is delivered to
                // NotificationReciever, which toasts new orders. The same intent also goes through
                // LocalBroadcastManager to in-process receivers registered for its action.
                pushNotification.setClass(this, NotificationReciever.class);
                sendBroadcast(pushNotification);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            } else {
                // Only new orders reach the tray; a message without a NotificationType is not one.
                if("neworder".equals(NotificationType)) {
                    // app is in background, show the notification in notification tray
                    Log.d(TAG, "handleDataMessage: app is in background");
                    // The count is incremented before the text is built, so the first background
                    // order reads "1 new order is pending".
                    notificationcount++;

                    String pendingMessage;
                    // For example, after three new orders the text is "3 new orders are
                    // pending".
                    if (notificationcount > 1)
                        pendingMessage = notificationcount + " " + "new orders are pending";
                    else
                        pendingMessage = notificationcount + " " + "new order is pending";

                    // resultIntent targets OrderListActivity and is handed to NotificationUtils
                    // together with the current time in milliseconds as the timestamp.
                    Intent resultIntent = new Intent(getApplicationContext(), OrderListActivity.class);
                    Calendar c = Calendar.getInstance();
                    showNotificationMessage(getApplicationContext(), title, pendingMessage, c.getTimeInMillis(), resultIntent);
                }

            }
        } catch (Exception e) {
            // Any exception thrown while building or sending is caught and only logged, so it does
            // not propagate out of onMessageReceived.
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * A new NotificationUtils is created for each call, bound to the given context.
     */
    private void showNotificationMessage(Context context, String title, String message,Long timeStamp, Intent intent) {
        NotificationUtils notificationUtils = new NotificationUtils(context);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }
}
