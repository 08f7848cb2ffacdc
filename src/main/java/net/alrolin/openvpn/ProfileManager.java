/*
 * Holds the proxy entries in insertion order plus the selected name, and converts them to and from
 * JSON. fromJson builds a manager from the stored JSON. Screens change profiles or call select(),
 * and both raise modified. save() writes through EncryptedFileIO only when modified is set and
 * context has been given.
 */
package net.alrolin.openvpn;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import storage.EncryptedFileIO;

/**
 * The proxy list kept in files/proxies.json: the user's proxies by name and the selected one.
 * The none item (noneLabel) stands for "no proxy"; it is not an entry and can't be changed.
 */
public class ProfileManager {

    public Context context;
    public String fileName;
    public String noneLabel;
    public Map<String, ProxyEntry> profiles = new LinkedHashMap<>();
    public String selected;
    /**
     * Set by select() and by code that edits profiles; only a successful save() clears it, so a
     * failed write is tried again on the next save().
     */
    public boolean modified;

    public ProfileManager(String noneLabel) {
        this.noneLabel = noneLabel;
    }

    /**
     * Reads {"proxies": {name: {host, port, username, password}}, "selected": name}.
     */
    public static ProfileManager fromJson(JSONObject json, String noneLabel) throws JSONException {
        ProfileManager manager = new ProfileManager(noneLabel);
        JSONObject proxies = json.optJSONObject("proxies");
        if (proxies != null) {
            Iterator<String> names = proxies.keys();
            while (names.hasNext()) {
                String name = names.next();
                // A proxy value that isn't an object throws JSONException and no manager is
                // returned; missing fields become empty strings.
                JSONObject item = proxies.getJSONObject(name);
                ProxyEntry entry = new ProxyEntry();
                entry.name = name;
                entry.host = item.optString("host", "");
                entry.port = item.optString("port", "");
                entry.username = item.optString("username", "");
                entry.password = item.optString("password", "");
                manager.profiles.put(name, entry);
            }
        }
        String selected = json.optString("selected", "");
        // A selected name that matches no entry, or is missing, is dropped to null.
        manager.selected = manager.profiles.containsKey(selected) ? selected : null;
        return manager;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject proxies = new JSONObject();
        for (ProxyEntry entry : profiles.values()) {
            // Keyed by entry.name, which matches the map key for every entry that fromJson and the
            // proxy editor put.
            proxies.put(entry.name, new JSONObject()
                    .put("host", entry.host)
                    .put("port", entry.port)
                    .put("username", entry.username)
                    .put("password", entry.password));
        }
        JSONObject json = new JSONObject().put("proxies", proxies);
        // With no selection the "selected" key is left out, and fromJson reads that back as null.
        if (selected != null) {
            json.put("selected", selected);
        }
        return json;
    }

    /**
     * Writes the list to its file when it changed since the last load or save.
     */
    public void save() {
        if (!modified || context == null) {
            return;
        }
        try {
            // writeString takes its key from these preferences and fails when they aren't set.
            EncryptedFileIO.preferences = PreferenceManager.getDefaultSharedPreferences(context);
            EncryptedFileIO.writeString(new File(context.getFilesDir(), fileName), toJson().toString());
            modified = false;
        } catch (IOException | JSONException e) {
            Log.e("ProxyList", "ProxyList.save", e);
        }
    }

    public ProxyEntry findProxy(String name) {
        // A null name, e.g. when the add screen has no extra, gives null without a map lookup.
        return name == null ? null : profiles.get(name);
    }

    /**
     * The selected proxy's name; when none is selected, the none label if orNone, else null.
     */
    public String getSelectedProxy(boolean orNone) {
        // The containsKey check makes a selection whose entry was removed from profiles read as
        // none.
        if (selected != null && profiles.containsKey(selected)) {
            return selected;
        }
        return orNone ? noneLabel : null;
    }

    /**
     * Picks a proxy by the name shown in the picker; the none item or an unknown name clears it.
     */
    public void setSelectedProxy(String name) {
        select(profiles.containsKey(name) ? name : null);
    }

    public void select(String name) {
        // Null-safe comparison: modified is raised only on a real change; e.g. select(null) with
        // nothing selected leaves it unchanged.
        if (name == null ? selected != null : !name.equals(selected)) {
            selected = name;
            modified = true;
        }
    }

    /**
     * Only the user's own entries can be changed or removed; the none item is read-only.
     */
    public boolean isReadOnly(String name) {
        return findProxy(name) == null;
    }

    public static class ProxyEntry {
        public String name;
        public String host = "";
        public String port = "";
        public String username = "";
        public String password = "";
    }
}
