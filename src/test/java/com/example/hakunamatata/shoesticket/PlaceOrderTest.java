/*
 * Tests the order path: PlaceOrderActivity checks the search fields and starts ShoesListActivity.
 * That activity loads the matching shoes from the server and passes a chosen in-stock shoe to
 * CustomerActivity, which creates the ticket and returns to OrderListActivity. search fills the
 * four fields, clicks search and returns the intent that was started. shoesFor builds the list
 * activity from that intent and waits for the expected row count.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.activity.CustomerActivity;
import com.example.hakunamatata.shoesticket.activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.activity.PlaceOrderActivity;
import com.example.hakunamatata.shoesticket.activity.ShoesListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PlaceOrderTest extends StoreServerTestBase {

    /**
     * Returns null when validation blocks the search, so the validation test reads only the toast.
     */
    private Intent search(String custname, String barcode, String styleCode, String colorCode) {
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_custname)).setText(custname);
        ((EditText) activity.findViewById(R.id.et_barcode)).setText(barcode);
        ((EditText) activity.findViewById(R.id.et_stylecode)).setText(styleCode);
        ((EditText) activity.findViewById(R.id.et_colorcode)).setText(colorCode);
        activity.findViewById(R.id.btn_search).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private RecyclerView shoesFor(Intent intent, int rows) throws Exception {
        ShoesListActivity activity = Robolectric.buildActivity(ShoesListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerSearchShoe);
        // The null check guards against the adapter not being attached yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        settle();
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void aStyleAndColourSearchListsTheMatchingSizesWithTheirStock() throws Exception {
        // Style RN100 with color BLK and no barcode returns two sizes: size 8 with stock 5 and
        // size 9 with stock 0.
        Intent intent = search("Dev", "", "RN100", "BLK");
        assertEquals(ShoesListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", intent.getStringExtra("barcode"));
        assertEquals("Dev", intent.getStringExtra("custname"));

        RecyclerView list = shoesFor(intent, 2);
        assertEquals("Runner Black 8", text(list, 0, R.id.tv_shoename));
        assertEquals("Color : Black", text(list, 0, R.id.tv_color));
        // endsWith keeps the check independent of any label text in front of the number.
        assertTrue(text(list, 0, R.id.tv_quantity).endsWith("5"));
        assertTrue(text(list, 1, R.id.tv_size).endsWith("9"));
        assertTrue(text(list, 1, R.id.tv_quantity).endsWith("0"));
    }

    @Test
    public void aListRotatedBeforeTheSearchAnsweredSearchesAgain() throws Exception {
        Intent intent = search("Dev", "", "RN100", "BLK");
        ActivityController<ShoesListActivity> controller;
        // the stand-in answers one call at a time: holding it keeps the search in flight
        synchronized (server) {
            // recreate happens while the first fetch is held, so the recreated activity must send
            // its own search for the list to reach 2 rows.
            controller = Robolectric.buildActivity(ShoesListActivity.class, intent).setup().recreate();
        }
        RecyclerView list = controller.get().findViewById(R.id.recyclerSearchShoe);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aBarcodeSearchListsItsShoe() throws Exception {
        RecyclerView list = shoesFor(search("Dev", "8901000000042", "", ""), 1);
        assertEquals("Loafer Brown 10", text(list, 0, R.id.tv_shoename));
    }

    @Test
    public void theSearchWantsANameAndABarcodeOrBothCodes() {
        // An empty name is rejected even when a barcode is given. A style code without a color
        // code is rejected next.
        search("", "8901000000042", "", "");
        assertEquals("Please enter customer name", ShadowToast.getTextOfLatestToast());
        search("Dev", "", "RN100", "");
        assertEquals("Please enter barcode or style code and color code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noMatchClosesTheListWithNoProductFound() throws Exception {
        // Barcode 000 matches nothing, so the list activity finishes itself and shows a toast.
        ShoesListActivity activity = Robolectric.buildActivity(ShoesListActivity.class, search("Dev", "000", "", "")).setup().get();
        waitFor(activity::isFinishing);
        assertEquals("No product found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aZeroStockRowRefusesAndAnInStockRowOpensTheCustomer() throws Exception {
        RecyclerView list = shoesFor(search("Dev", "", "RN100", "BLK"), 2);
        // Row 1 has stock 0 and only shows a toast. Row 0 has stock 5 and opens CustomerActivity
        // with shoe ID 1 and the customer name.
        row(list, 1).findViewById(R.id.row_relativelayout).performClick();
        assertEquals("No stock available", ShadowToast.getTextOfLatestToast());

        row(list, 0).findViewById(R.id.row_relativelayout).performClick();
        // The start is read from the application's shadow rather than from the list activity's
        // shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra(ShoesListActivity.KEY_SHOEID));
        assertEquals("Dev", intent.getStringExtra("custname"));
    }

    @Test
    public void placingTheOrderCreatesATicketThatShowsInTheList() throws Exception {
        storeEmployee("101", "SalesPerson");
        // Builds the customer screen's intent directly with shoe 3 instead of going through the
        // search.
        Intent intent = new Intent(app, CustomerActivity.class)
                .putExtra(ShoesListActivity.KEY_SHOEID, "3").putExtra("custname", "Dev");
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
        assertEquals("Dev", ((EditText) activity.findViewById(R.id.et_custname)).getText().toString());
        activity.findViewById(R.id.btn_placeorder).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), back.getComponent().getClassName());
        // Placing the order sends a push of type neworder.
        assertEquals("neworder", server.pushes.get(0).get("NotificationType"));
        // The returned intent opens the list, which now has a third row for the new ticket.
        RecyclerView list = Robolectric.buildActivity(OrderListActivity.class, back).setup().get().findViewById(R.id.orderRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        settle();
        assertEquals("Dev", ((TextView) row(list, 2).findViewById(R.id.tv_custname)).getText().toString());
        // tv_sometext holds two parts separated by " | ", for example A1 | RN-BLK-08, and the shoe
        // code is the second part.
        assertEquals("RN-WHT-08", ((TextView) row(list, 2).findViewById(R.id.tv_sometext)).getText().toString().split(" \\| ")[1]);
    }
}
