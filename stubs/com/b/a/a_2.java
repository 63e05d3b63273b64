// Stand-in for the app's preferences store, a library that the calls name only by obfuscated
// names, so that no served package can be told to be it: keys and values kept in Android
// SharedPreferences, the default's type choosing what is read.
package com.b.a;

import android.content.Context;
import android.content.SharedPreferences;

public class a_2 {
    private static SharedPreferences preferences;

    /** Readies the store; the application class calls it on create. */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static void a(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void a(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void a(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static long b(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static boolean b(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static String b(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
