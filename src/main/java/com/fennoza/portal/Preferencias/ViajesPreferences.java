package com.fennoza.portal.Preferencias;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "viajes" SharedPreferences file (MODE_PRIVATE). The context is static, so every
 * method uses the application context of the most recently built instance. At least one instance
 * must be built before any static call.
 */
public class ViajesPreferences {
    public static final String PREFS_NAME = "viajes";
    private static Context context;

    public ViajesPreferences(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void setInt(String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // apply() writes to disk asynchronously. Reads in the same process see the value at once.
        editor.apply();
    }

    public static int getInt(String key) {
        // Returns 0 when the key is absent.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static String deleteAllPreferences(Context context) {
         // Uses the stored static context rather than the parameter. commit() clears the file
         // synchronously.
         ViajesPreferences.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        return "Se eliminarlas preferencias";
    }
    public static void setStr(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }
    public static String getStr(String key) {
        // Returns an empty string when the key is absent.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
    public static void setBool(String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
