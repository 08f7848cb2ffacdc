/*
 * Gives three names for the same default SharedPreferences, so a value written through any of them
 * is read back by the others and by code that uses PreferenceManager directly.
 */
package preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app keeps its settings and state in the default shared preferences; every name here
 * returns that one file.
 */
public final class PreferenceUtil {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPrefs(Context context) {
        return getDefaultSharedPreferences(context);
    }
}
