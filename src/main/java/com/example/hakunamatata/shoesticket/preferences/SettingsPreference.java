/*
 * Gives access to a private preferences file named "SETTINGS". It holds the chosen server id and
 * address, the phone id, the auto-start flag and the scan type. Each helper reopens the file,
 * stores the handle in the shared static field and reads one key, falling back to a default when
 * that key was never written.
 */
package com.example.hakunamatata.shoesticket.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPreference {
    private static final String KEY_SETTINGS = "SETTINGS";

    /**
     * Overwritten by every method below, so it only ever points at the "SETTINGS" file.
     */
    public static SharedPreferences sharedPreferences;

    public static final String KEY_IPADDRESSID = "IPADDRESSID";
    public static final String KEY_IPADDRESS = "IPADDRESS";
    public static final String KEY_PHONEID = "PHONEID";
    public static final String KEY_AUTOSTART = "AUTOSTART";
    public static final String KEY_SCANTYPE = "SCANTYPE";
    /**
     * The scan-type values that may be stored under KEY_SCANTYPE; compare the stored text against
     * these constants.
     */
    public static final String VALUE_CAMERA = "camera";
    public static final String VALUE_BARCODE = "barocde";

    public static SharedPreferences getInstance(Context context)
    {
        sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static String getIPAddress(Context context)
    {
        sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        return "http://"+sharedPreferences.getString(KEY_IPADDRESS, "null");
    }
    /**
     * Returns -1 when no server id has been saved, which never matches a real positive id.
     */
    public static int getIPAddressID(Context context)
    {
        sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_IPADDRESSID, -1);
    }
    /**
     * The default is the four-letter text "null", not a null reference, so callers must test for
     * that string.
     */
    public static String getPhoneID(Context context)
    {
        sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_PHONEID, "null");
    }
    /**
     * Also defaults to the text "null" when no scan type was chosen, so the result matches neither
     * VALUE_CAMERA nor VALUE_BARCODE.
     */
    public static String getScanType(Context context)
    {
        sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SCANTYPE, "null");
    }

}
