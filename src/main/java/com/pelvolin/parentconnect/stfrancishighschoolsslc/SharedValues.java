package com.pelvolin.parentconnect.stfrancishighschoolsslc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (school code, parent id, app versions, Crashlytics user id), kept in one
 * SharedPreferences file.
 */
public class SharedValues {
    private static final String PREFERENCES_NAME = "SharedValues";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk in the background, but a following get already sees the new value.
     */
    public static void add(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Gives defaultValue when the key was never added.
     */
    public static String get(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }
}
