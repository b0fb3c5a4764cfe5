/*
 * Opens the private preferences file named by KEY_DATA and lists the key names used for the
 * employee and device entries stored in it.
 */
package com.example.hakunamatata.shoesticket.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class DataPreference {
    /**
     * Shared by all callers; it is replaced on every getInstance call and holds whichever handle
     * was fetched last.
     */
    public static SharedPreferences sharedPreferences;

    public static String KEY_DATA = "DATA";
    public static String KEY_EMPID = "empid";
    public static String KEY_OSIPOSID = "osiposid";
    public static String KEY_EMPNAME = "empname";
    public static String KEY_EMPTYPE = "emptype";
    public static String KEY_EMPTOKEN = "EmployeeToken";
    public static String KEY_GCMKEY = "GCMKEY";
    /**
     * Package-private and empty, since every member is static and used without an instance.
     */
    DataPreference()
    {

    }

    /**
     * Opens the "DATA" file in private mode, caches the handle in the static field and returns it.
     */
    public static SharedPreferences getInstance(Context context)
    {
        sharedPreferences = context.getSharedPreferences(KEY_DATA, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

}
