package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.hakunamatata.shoesticket.adapter.OrderListAdapter;
import com.example.hakunamatata.shoesticket.firebase.GCMPushRecieverService;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StoreServer;

/**
 * Starts the store server's stand-in on a free port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreServerTestBase {
    protected StoreServer server;
    protected Application app;
    private Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = new StoreServer(0, Paths.get("stubs", "store-data.txt"));
        String address = "127.0.0.1:" + server.port();
        SettingsPreference.getInstance(app).edit().putString(SettingsPreference.KEY_IPADDRESS, address).commit();
        System.setProperty("shoesticket.listhost", address);
        // statics of the app that outlive one test
        OrderListAdapter.viewAllTickets = false;
        GCMPushRecieverService.notificationcount = 0;
        NetworkBroadcastReceiver.isStartedMainActivity = false;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // the screens install ExceptionHandler, whose System.exit would end the test JVM
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // screens of this test that were never paused stay registered with the shared instance
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Calls the stand-in as another device would, for example "Ticket/CreateTicket/". */
    protected void post(String call, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/app/api/" + call).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        assertEquals(200, connection.getResponseCode());
    }

    protected void storeEmployee(String id, String type) {
        DataPreference.getInstance(app).edit()
                .putString(DataPreference.KEY_EMPID, id)
                .putString(DataPreference.KEY_EMPTYPE, type).commit();
    }

    /** Runs the main looper until the condition holds, as Volley's replies arrive there. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets requests that are still in flight (the list loads on create and on resume) land. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
