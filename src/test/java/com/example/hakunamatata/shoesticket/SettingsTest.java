/*
 * Tests SettingsActivity as opened from MainActivity's settings menu. openSettings follows the
 * started intent and waits until the server spinner holds its three names. A valid save writes the
 * chosen address, its index, the phone ID and the scan type into SettingsPreference, shows a toast
 * and finishes the activity. Invalid input only shows a toast and leaves the stored values as they
 * were.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;

import com.example.hakunamatata.shoesticket.activity.MainActivity;
import com.example.hakunamatata.shoesticket.activity.SettingsActivity;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends StoreServerTestBase {

    /**
     * Opens the screen through MainActivity's menu item instead of building it directly. The
     * spinner is filled asynchronously, so the helper waits for its three entries.
     */
    private SettingsActivity openSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        MaterialSpinner spinner = settings.findViewById(R.id.spinnerIPAddress);
        waitFor(() -> spinner.getItems() != null && spinner.getItems().size() == 3);
        return settings;
    }

    @Test
    public void choosingAListedServerSavesItsAddressIdPhoneIdAndScanType() throws Exception {
        SettingsActivity settings = openSettings();
        MaterialSpinner spinner = settings.findViewById(R.id.spinnerIPAddress);
        assertEquals("Warehouse", spinner.getItems().get(2));
        // Selecting index 2 saves that entry's address, and KEY_IPADDRESSID keeps the index 2.
        spinner.setSelectedIndex(2);
        ((EditText) settings.findViewById(R.id.et_phoneid)).setText("PH-7");
        ((RadioButton) settings.findViewById(R.id.radioBarcode)).setChecked(true);
        // btnSave is the save click handler, called here directly with a null view.
        settings.btnSave(null);

        SharedPreferences preferences = SettingsPreference.getInstance(app);
        assertEquals("192.168.1.20", preferences.getString(SettingsPreference.KEY_IPADDRESS, ""));
        assertEquals(2, preferences.getInt(SettingsPreference.KEY_IPADDRESSID, 0));
        assertEquals("PH-7", preferences.getString(SettingsPreference.KEY_PHONEID, ""));
        assertEquals(SettingsPreference.VALUE_BARCODE, preferences.getString(SettingsPreference.KEY_SCANTYPE, ""));
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void anInvalidAddressOrAnEmptyPhoneIdSavesNothing() throws Exception {
        SettingsActivity settings = openSettings();
        // The address stored before the invalid attempts, compared again at the end.
        String stored = SettingsPreference.getInstance(app).getString(SettingsPreference.KEY_IPADDRESS, "");
        EditText address = settings.findViewById(R.id.et_ipaddress);
        EditText phone = settings.findViewById(R.id.et_phoneid);

        // An address with only three parts is rejected before the phone ID is checked.
        address.setText("10.0.0");
        phone.setText("PH-7");
        settings.btnSave(null);
        assertEquals("Invalid IP address", ShadowToast.getTextOfLatestToast());

        address.setText("10.0.0.7");
        // A valid address with an empty phone ID is also rejected.
        phone.setText("");
        settings.btnSave(null);
        assertEquals("Please enter PhoneID ", ShadowToast.getTextOfLatestToast());

        assertEquals(stored, SettingsPreference.getInstance(app).getString(SettingsPreference.KEY_IPADDRESS, ""));
        // No phone ID was ever saved, and getPhoneID reports that case as the string null.
        assertEquals("null", SettingsPreference.getPhoneID(app));
    }
}
