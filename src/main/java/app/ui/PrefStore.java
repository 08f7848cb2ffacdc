/*
 * Wraps one SharedPreferences with logged reads and writes: every getter and setter logs the key
 * and value at debug level. The string and boolean getters catch ClassCastException, so a key
 * stored with another type gives the default instead of throwing. Per-profile values live under
 * keys joined with a dot; for example, profile "home" and key "user" give "home.user". Writes use
 * apply.
 */
package app.ui;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * The preferences as the client and the service read them: plain keys, and per-profile keys
 * "profile.key". getValue, getStringOrNull and the per-profile getters return null when the key
 * is unset. A value of the wrong type reads as the default.
 */
public final class PrefStore {

    public final SharedPreferences prefs;
    // The service reads the same preferences under this name.
    public final SharedPreferences preferences;

    public PrefStore(final SharedPreferences prefs) {
        this.prefs = prefs;
        // Both fields hold the same object, so a write through either one is seen through the
        // other.
        this.preferences = prefs;
    }

    public final String profileKey(final String profile, final String key) {
        return profile + "." + key;
    }

    public final boolean hasKey(final String key) {
        return this.prefs.contains(key);
    }

    /**
     * defValue comes back both when the key is unset and, through the catch, when it holds a
     * non-string value.
     */
    public final String getString(final String key, final String defValue) {
        try {
            String value = this.prefs.getString(key, defValue);
            Log.d("PrefUtil", String.format("get_string: key='%s' value='%s'", key, value));
            return value;
        } catch (ClassCastException e) {
            Log.d("PrefUtil", "get_string class cast exception");
            return defValue;
        }
    }

    /**
     * getValue and getStringOrNull are the same call with a null default.
     */
    public final String getValue(final String key) {
        return getString(key, null);
    }

    public final String getStringOrNull(final String key) {
        return getString(key, null);
    }

    public final boolean getBoolean(final String key, final boolean defValue) {
        try {
            boolean value = this.prefs.getBoolean(key, defValue);
            Log.d("PrefUtil", String.format("get_boolean: key='%s' value=%b", key, value));
            return value;
        } catch (ClassCastException e) {
            Log.d("PrefUtil", "get_boolean class cast exception");
            return defValue;
        }
    }

    public final void putString(final String key, final String value) {
        Log.d("PrefUtil", String.format("set_string: key='%s' value='%s'", key, value));
        // apply changes the in-memory value at once, so a getString right after sees it, while the
        // disk write happens later.
        this.prefs.edit().putString(key, value).apply();
    }

    public final void setString(final String key, final String value) {
        putString(key, value);
    }

    public final void putBoolean(final String key, final boolean value) {
        Log.d("PrefUtil", String.format("set_boolean: key='%s' value=%b", key, value));
        this.prefs.edit().putBoolean(key, value).apply();
    }

    public final String getProfileValue(final String profile, final String key) {
        String fullKey = profileKey(profile, key);
        try {
            // With a null default, an unset per-profile key reads as null, and through the catch
            // so does one stored with another type.
            String value = this.prefs.getString(fullKey, null);
            Log.d("PrefUtil", String.format("get_string_by_profile: key='%s' value='%s'", fullKey, value));
            return value;
        } catch (ClassCastException e) {
            Log.d("PrefUtil", "get_string_by_profile class cast exception");
            return null;
        }
    }

    public final String getStringByProfile(final String profile, final String key) {
        return getProfileValue(profile, key);
    }
}
