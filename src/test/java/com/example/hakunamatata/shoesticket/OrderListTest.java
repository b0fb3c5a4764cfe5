/*
 * Exercises OrderListActivity under Robolectric against the base class's server. Each test stores
 * an employee ID and type, builds the activity, and waits until the RecyclerView's adapter holds
 * the number of rows that employee should see. The text and stageButton helpers read rows through
 * the base class's row helper. Because of that, assertions only run after openList has finished
 * its waitFor and settle calls. Tests then drive taps, menu clicks, dialog answers and lifecycle
 * changes, and check adapter counts, row texts, the server's recorded pushes and stock, toasts and
 * started intents.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.example.hakunamatata.shoesticket.activity.MainActivity;
import com.example.hakunamatata.shoesticket.activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.activity.PlaceOrderActivity;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderListTest extends StoreServerTestBase {

    /**
     * Both fields are assigned by openList and read by the helpers below, so openList has to run
     * before any helper in a test.
     */
    private OrderListActivity activity;
    private RecyclerView list;

    /**
     * Returns the controller so a test can pause, resume or recreate the activity. rows is the
     * expected adapter size: 2 for salesperson 101 and 3 for storeman 201 in these tests.
     */
    private ActivityController<OrderListActivity> openList(String employeeId, String type, int rows) throws Exception {
        storeEmployee(employeeId, type);
        ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.orderRecyclerView);
        // The null check comes first because the adapter may not be attached yet when waiting
        // starts.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // Runs only after the count has matched, so later row lookups happen once the list has
        // loaded.
        settle();
        return controller;
    }

    /**
     * Returns the text of view id in the row at position; the cast fails if that id is not a
     * TextView.
     */
    private String text(int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * A row's stage button, whose label and visibility depend on the employee type and the
     * ticket's stage.
     */
    private Button stageButton(int position) {
        return row(list, position).findViewById(R.id.btn_scan);
    }

    @Test
    public void salesPersonSeesOwnTicketsWithTheirRowTexts() throws Exception {
        openList("101", "SalesPerson", 2);
        assertEquals("#1", text(0, R.id.tv_ticketid));
        assertEquals("09:30", text(0, R.id.tv_time));
        assertEquals("A1 | RN-BLK-08", text(0, R.id.tv_sometext));
        assertEquals("BLK | 8", text(0, R.id.tv_colorsize));
        assertEquals("Meera", text(0, R.id.tv_custname));
        assertEquals("Asha Rao", text(0, R.id.tv_salesperson));
        assertEquals("5", text(0, R.id.tv_currentstock));
        // The top layout's background must be a ColorDrawable, and its ARGB value is compared
        // exactly.
        assertEquals(0xFFFFF3E0, ((ColorDrawable) row(list, 0).findViewById(R.id.relativeLayout_top).getBackground()).getColor());
        // a salesperson's stage button shows only for FINISH
        assertEquals(View.GONE, stageButton(0).getVisibility());
        assertEquals("FINISH", stageButton(1).getText().toString());
        assertEquals(View.VISIBLE, stageButton(1).getVisibility());
        // The new-order button shows for a salesperson; the storeman test checks that it is
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void storeManSeesAllTicketsWithoutViewAllOrNewOrder() throws Exception {
        // A storeman gets all three tickets, including one created by another salesperson.
        openList("201", "StoreMan", 3);
        assertEquals("Vikram Sen", text(2, R.id.tv_salesperson));
        assertEquals("ACCEPT", stageButton(0).getText().toString());
        // The second ticket, which offers FINISH to its salesperson, has no stage button for a
        // storeman.
        assertEquals(View.GONE, stageButton(1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_viewall).isVisible());
    }

    @Test
    public void tappingARowOpensAndClosesItsPanel() throws Exception {
        openList("201", "StoreMan", 3);
        View panel = row(list, 0).findViewById(R.id.linearLayout_slide);
        row(list, 0).findViewById(R.id.relativeLayout_top).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        row(list, 0).findViewById(R.id.btn_slide).performClick();
        // Advancing the main looper one second lets any delayed hide run before the panel is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void viewAllSwitchesASalesPersonToTheStoresListAndBack() throws Exception {
        openList("101", "SalesPerson", 2);
        // The same menu item toggles between the salesperson's own list and the full list: 2 rows
        // become 3 here.
        shadowOf(activity).clickMenuItem(R.id.action_viewall);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("All Tickets", activity.getSupportActionBar().getTitle().toString());
        settle();
        // In the all-tickets view, the stage button on row 1 is hidden for a salesperson.
        assertEquals(View.GONE, stageButton(1).getVisibility());

        // A second click toggles back, restoring the 2-row list and its title.
        shadowOf(activity).clickMenuItem(R.id.action_viewall);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Tickets", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void storeManMovesATicketToItsNextStageAndTheSalesPersonIsNotified() throws Exception {
        openList("201", "StoreMan", 3);
        // Pressing ACCEPT on ticket 1 turns the button to READY and changes the row color. The
        // push is addressed to employee 101 and carries ACCEPT, the stage that was pressed.
        stageButton(0).performClick();
        waitFor(() -> server.pushes.size() == 1);
        assertEquals("READY", stageButton(0).getText().toString());
        assertEquals(0xFFE3F2FD, ((ColorDrawable) row(list, 0).findViewById(R.id.relativeLayout_top).getBackground()).getColor());
        Map<String, String> push = server.pushes.get(0);
        assertEquals("101", push.get("To"));
        assertEquals("1", push.get("TicketID"));
        assertEquals("ACCEPT", push.get("TicketStage"));
    }

    /**
     * Common setup for the finish tests. It opens salesperson 101's list, taps FINISH on row 1,
     * and answers the purchase dialog with answer, a DialogInterface button constant. It then
     * waits for the single push.
     */
    private void finishSecondTicket(int answer) throws Exception {
        openList("101", "SalesPerson", 2);
        stageButton(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Did Customer Purchased the Product?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(answer).performClick();
        waitFor(() -> server.pushes.size() == 1);
    }

    @Test
    public void finishWithYesTakesOneOffTheStockAndTheRowLeavesTwoSecondsLater() throws Exception {
        finishSecondTicket(DialogInterface.BUTTON_POSITIVE);
        // Answering yes takes shoe 4's quantity from 2 to 1; the no test shows the quantity
        // staying at 2.
        assertEquals("1", server.shoes.get("4").get("Quantity"));
        // The row is still present right after the push and is removed once the main looper has
        // advanced two seconds.
        assertEquals(2, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ticket ID 2 is Finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishWithNoLeavesTheStockAndEndsTheTicket() throws Exception {
        finishSecondTicket(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2", server.shoes.get("4").get("Quantity"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Taps FINISH until the finish dialog opens again instead of the please-wait toast. */
    private void finishCanBeTappedAgain() throws Exception {
        // waitFor repeats this lambda. Each pass clears the toast record first, so a toast from an
        // earlier tap cannot end the wait.
        waitFor(() -> {
            ShadowToast.reset();
            stageButton(1).performClick();
            return ShadowToast.shownToastCount() == 0;
        });
    }

    @Test
    public void aFinishThatDoesNotGoThroughCanBeTriedAgain() throws Exception {
        openList("101", "SalesPerson", 2);
        // another device finished ticket 2 already, so the stage update is refused
        post("Ticket/UpdateTicketStage/", "TicketID=2&TicketStage=FINISH");
        // Answering no sends only the stage update, which the server refuses because ticket 2 is
        // already finished.
        stageButton(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finishCanBeTappedAgain();

        // the stock update itself fails
        server.stop();
        // Uses the dialog that was opened by the last tap inside finishCanBeTappedAgain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishCanBeTappedAgain();
        // Neither failed finish removed the row, so both tickets remain.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void backOffersLogoutWhichClearsTheEmployeeAndOpensMainActivity() throws Exception {
        openList("201", "StoreMan", 3);
        // Back opens a logout dialog, and its positive button confirms the logout.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The clear-task flag is tested with a bitmask, since other flags may also be set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", DataPreference.getInstance(app).getString(DataPreference.KEY_EMPID, ""));
    }

    @Test
    public void theFabOpensPlaceOrder() throws Exception {
        openList("101", "SalesPerson", 2);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(PlaceOrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNonSuccessReplyEmptiesTheList() throws Exception {
        ActivityController<OrderListActivity> controller = openList("101", "SalesPerson", 2);
        // Switching the stored employee to 999 means the refetch on resume gets a non-success
        // reply.
        storeEmployee("999", "SalesPerson");
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * Counts live threads that are Volley NetworkDispatcher instances; each request queue that is
     * started adds its own dispatchers.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void refetchingOnResumeStartsNoNewRequestThreads() throws Exception {
        ActivityController<OrderListActivity> controller = openList("101", "SalesPerson", 2);
        long threads = volleyThreads();
        // Two resume cycles each refetch the list, and the thread count must not grow across them.
        controller.pause().resume().pause().resume();
        settle();
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void theListSurvivesRotation() throws Exception {
        ActivityController<OrderListActivity> controller = openList("101", "SalesPerson", 2);
        // The server is stopped before recreate, so the two rows after rotation cannot come from a
        // new fetch.
        server.stop();
        RecyclerView rotated = controller.recreate().get().findViewById(R.id.orderRecyclerView);
        assertEquals(2, rotated.getAdapter().getItemCount());
    }
}
