/*
 * Robolectric tests for the login screen, the stored-employee shortcut, the version dialog and the
 * crash handler, using the app, server, waitFor and storeEmployee inherited from
 * StoreServerTestBase. Each login test fills the two fields and clicks through loginWith. Because
 * the request completes asynchronously, the test then waits on something it can observe, such as
 * the screen finishing or a toast's text. Assertions then read the stored preferences, shadow
 * toasts and the next started intent.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.activity.MainActivity;
import com.example.hakunamatata.shoesticket.activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.exceptionhandler.ErrorActivity;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends StoreServerTestBase {

    private MainActivity loginWith(String id, String password) {
        // setup() runs create, start and resume, so the receivers are registered before the click.
        // No employee may be stored at this point, or onCreate returns before setting the layout
        // and the findViewById calls return null.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_empid)).setText(id);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void mainActivityOpensWithItsLayoutAndToolbar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.et_empid));
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void salesPersonLoginStoresTheEmployeeAndOpensTheList() throws Exception {
        MainActivity activity = loginWith("101", "sales101");
        // openOrderList calls finish only after the values are committed, so isFinishing shows
        // that the whole success path has run.
        waitFor(activity::isFinishing);

        assertEquals("101", DataPreference.getInstance(app).getString(DataPreference.KEY_EMPID, ""));
        assertEquals("Asha Rao", DataPreference.getInstance(app).getString(DataPreference.KEY_EMPNAME, ""));
        assertEquals("SalesPerson", DataPreference.getInstance(app).getString(DataPreference.KEY_EMPTYPE, ""));
        assertFalse(DataPreference.getInstance(app).getString(DataPreference.KEY_EMPTOKEN, "").isEmpty());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this assertion fail if the extra is missing.
        assertFalse(next.getBooleanExtra("ISNEWVERSION", true));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        MainActivity activity = loginWith("101", "nope");
        // Passes only when the toast shows the server's own Message text, which proves the failure
        // branch ran and not the empty-field check.
        waitFor(() -> "Invalid password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", DataPreference.getInstance(app).getString(DataPreference.KEY_EMPID, ""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginWantsBothFieldsAndAConnection() {
        // The empty password fails local validation, so the first toast appears without any
        // request.
        MainActivity activity = loginWith("101", "");
        assertEquals("Please enter Employee ID and Password", ShadowToast.getTextOfLatestToast());

        // A null active network makes CommonFunctions.isConnected return false, so the second
        // click stops at the connection check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.et_password)).setText("sales101");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // Neither click reached login, so no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aStoredEmployeeGoesStraightToTheList() {
        storeEmployee("201", "StoreMan");
        // create() alone is enough because onCreate forwards and finishes before any layout is
        // set.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(OrderListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theListShowsANewVersionDialogWhenTheServersVersionDiffers() throws Exception {
        // Any string unequal to the installed version name triggers the dialog, since
        // getAppVersion compares with equals.
        server.version = "2.0";
        storeEmployee("201", "StoreMan");
        Intent intent = new Intent(app, OrderListActivity.class).putExtra("ISNEWVERSION", false);
        Robolectric.buildActivity(OrderListActivity.class, intent).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Matches the "A new version ... is available" text that BaseActivity.getAppVersion
        // builds.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("new version 2.0"));
    }

    @Test
    public void aCrashOpensErrorActivityWithTheCause() {
        storeEmployee("201", "StoreMan");
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // Read after OrderListActivity has been set up, so the test exercises whatever default
        // handler is installed by then.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The replacement allows every permission check, so setting it and the handler's own work
        // can proceed. checkExit throws instead, turning System.exit into a SecurityException that
        // cannot end the test JVM; its message carries the status, expected to be 10.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("stock went negative"));
        } catch (SecurityException exit) {
            assertEquals("exit 10", exit.getMessage());
        } finally {
            // Removed in finally, so later tests run without this manager even when an assertion
            // fails.
            System.setSecurityManager(null);
        }

        // The handler is expected to have started ErrorActivity from the list screen. That intent
        // is then used to build ErrorActivity and read the report it shows.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        String report = ((TextView) error.findViewById(R.id.tv_error)).getText().toString();
        assertTrue(report.contains("java.lang.IllegalStateException"));
        // The report must name the exception class and include its message after "Message : ".
        assertTrue(report.contains("Message : stock went negative"));
    }
}
