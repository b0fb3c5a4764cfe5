/*
 * Tests how the app reacts to push messages and to connectivity changes. The server records each
 * push it would send, and deliver passes a recorded data map to GCMPushRecieverService. Foreground
 * tests build a storeman list and check inserts at the top, stage changes in place and delayed
 * removals. The background test makes the process look cached, so a new order becomes a tray
 * notification, which opening the list clears. The last two tests cover the registration result
 * broadcasts, token refresh and connectivity toasts.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.activity.MainActivity;
import com.example.hakunamatata.shoesticket.activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.firebase.GCMPushRecieverService;
import com.example.hakunamatata.shoesticket.firebase.GCMRegistrationIntentService;
import com.example.hakunamatata.shoesticket.firebase.GCMTokenRefreshListnerService;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends StoreServerTestBase {

    /** What Firebase's host does with a data message that the stand-in recorded. */
    private void deliver(Map<String, String> push) {
        // Builds a fresh service for each delivery. Only the data map set on the message matters
        // to these tests.
        GCMPushRecieverService service = Robolectric.buildService(GCMPushRecieverService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").setData(push).build());
        // Idling the main looper runs any work the service posted, such as list updates or toasts,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView storeManList(int rows) throws Exception {
        storeEmployee("201", "StoreMan");
        RecyclerView list = Robolectric.buildActivity(OrderListActivity.class).setup().get().findViewById(R.id.orderRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        settle();
        return list;
    }

    @Test
    public void inTheForegroundANewOrderGoesToTheTopOfTheListWithAToast() throws Exception {
        RecyclerView list = storeManList(3);
        List<Integer> inserted = new ArrayList<>();
        // Recording insert positions shows that the new ticket was inserted as a range rather than
        // by a full refresh.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        // Employee 102 creates ticket 4 for shoe 3, and the server records the new-order push at
        // index 0.
        post("Ticket/CreateTicket/", "EmployeeID=102&ShoeID=3&CustomerName=Dev");
        deliver(server.pushes.get(0));

        // The count goes from 3 to 4 right after deliver, with no waitFor.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(Collections.singletonList(0), inserted);
        settle();
        assertEquals("#4", ((TextView) row(list, 0).findViewById(R.id.tv_ticketid)).getText().toString());
        assertEquals("Dev", ((TextView) row(list, 0).findViewById(R.id.tv_custname)).getText().toString());
        assertEquals("Vikram Sen published a new order", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inTheForegroundAStageUpdateChangesItsRowInPlace() throws Exception {
        RecyclerView list = storeManList(3);
        // The stage update on its own records no push here; the notification call produces push 0.
        post("Ticket/UpdateTicketStage/", "TicketID=3&TicketStage=READY");
        post("Notification/TicketStageUpdateNotification/", "EmployeeID=102&TicketID=3");
        deliver(server.pushes.get(0));
        settle();

        assertEquals(3, list.getAdapter().getItemCount());
        Button stage = row(list, 2).findViewById(R.id.btn_scan);
        // Row 2, ticket 3, now shows FINISH while the count stays at 3, so the row was updated in
        // place.
        assertEquals("FINISH", stage.getText().toString());
    }

    @Test
    public void aNewOrderReachesAListThatCouldNotLoad() throws Exception {
        storeEmployee("201", "StoreMan");
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the initial load gets no rows, so the push adds the first row to
        // an empty list.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        RecyclerView list = Robolectric.buildActivity(OrderListActivity.class).setup().get().findViewById(R.id.orderRecyclerView);
        post("Ticket/CreateTicket/", "EmployeeID=102&ShoeID=3&CustomerName=Dev");
        deliver(server.pushes.get(0));
        settle();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Dev", ((TextView) row(list, 0).findViewById(R.id.tv_custname)).getText().toString());
    }

    @Test
    public void twoTicketsFinishedElsewhereBothLeaveTheList() throws Exception {
        RecyclerView list = storeManList(3);
        // Ticket 2 is finished, ticket 3 goes to READY and then FINISH, and the two notification
        // calls give pushes 0 and 1.
        post("Ticket/UpdateTicketStage/", "TicketID=2&TicketStage=FINISH");
        post("Ticket/UpdateTicketStage/", "TicketID=3&TicketStage=READY");
        post("Ticket/UpdateTicketStage/", "TicketID=3&TicketStage=FINISH");
        post("Notification/TicketStageUpdateNotification/", "EmployeeID=101&TicketID=2");
        post("Notification/TicketStageUpdateNotification/", "EmployeeID=102&TicketID=3");
        deliver(server.pushes.get(0));
        deliver(server.pushes.get(1));
        settle();
        // Advances the looper six seconds in two-second steps so every delayed removal has time to
        // run.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }

        // Only ticket 1 is left of the original three.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("#1", ((TextView) row(list, 0).findViewById(R.id.tv_ticketid)).getText().toString());
    }

    @Test
    public void inTheBackgroundANewOrderIsATrayNotificationThatTheListClears() throws Exception {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A process entry for this package with cached importance. It is installed only after the
        // first delivery, so that delivery runs in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // a push in the foreground and one that is no new order don't count as pending orders
        post("Ticket/UpdateTicketStage/", "TicketID=3&TicketStage=READY");
        post("Notification/TicketStageUpdateNotification/", "EmployeeID=102&TicketID=3");
        deliver(server.pushes.get(0));
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        // The same stage push, delivered again in the background, must not count as a pending new
        // order.
        deliver(server.pushes.get(0));
        post("Ticket/CreateTicket/", "EmployeeID=101&ShoeID=1&CustomerName=Dev");
        deliver(server.pushes.get(1));

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        // Only the background new-order push produced a notification, so the pending count is 1.
        assertEquals(1, notifications.size());
        assertEquals("1 new order is pending", notifications.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(OrderListActivity.class.getName(),
                shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Opening the storeman list, which now has 4 tickets, removes the tray notification.
        storeManList(4);
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }

    @Test
    public void registrationReportsItsResultToMainActivityAndATokenRefreshRegistersAgain() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up MainActivity starts the registration service, and its intent is reused below.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());

        List<String> results = new ArrayList<>();
        IntentFilter filter = new IntentFilter(GCMRegistrationIntentService.REGISTRATION_SUCCESS);
        filter.addAction(GCMRegistrationIntentService.REGISTRATION_ERROR);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, filter);
        // no Firebase app is configured here and its servers can't be reached
        Robolectric.buildService(GCMRegistrationIntentService.class, registration).create().get().registerGCM();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(GCMRegistrationIntentService.REGISTRATION_ERROR), results);

        // A success broadcast carrying a token makes MainActivity store it under KEY_GCMKEY.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(GCMRegistrationIntentService.REGISTRATION_SUCCESS).putExtra("token", "token-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-1", DataPreference.getInstance(app).getString(DataPreference.KEY_GCMKEY, ""));

        // A token refresh starts the registration service again.
        Robolectric.buildService(GCMTokenRefreshListnerService.class).create().get().onTokenRefresh();
        assertEquals(GCMRegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void afterMainActivityStartedALostConnectionAndItsReturnAreToasted() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored to simulate the connection
        // coming back.
        NetworkInfo connected = connectivityManager.getActiveNetworkInfo();

        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // The connectivity broadcast reaches the receiver that MainActivity registered, which
        // shows the toast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Internet unavailable", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivityManager).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Internet available", ShadowToast.getTextOfLatestToast());
    }
}
