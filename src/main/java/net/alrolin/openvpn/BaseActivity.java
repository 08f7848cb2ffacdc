/*
 * Base for activities bound to OpenVPNService. setupViews binds with BIND_AUTO_CREATE. When the
 * binder arrives, connection stores the service, adds the activity to service.listeners and calls
 * onServiceBound; releaseResources removes the listener and unbinds. Until the service is bound,
 * service is null and every getter here returns null or false. The service reaches subclasses
 * through onStateChanged and getPendingIntent, which forward to the overridable onStatusChanged
 * and getContentIntent.
 */
package net.alrolin.openvpn;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.SpinnerHelper;

import meow.vpn.plus.R;

/**
 * The activities that talk to OpenVPNService: setupViews binds the service (action BIND), keeps
 * it in `service` and registers the activity as a status listener; releaseResources undoes that.
 * Also the context menus of the profile and proxy pickers.
 */
public class BaseActivity extends AppCompatActivity implements OpenVPNService.StatusListener {

    /**
     * Extra key of the intent attached to each context-menu item; it carries the picked spinner
     * value.
     */
    public static final String MENU_KEY = "net.alrolin.openvpn.MENU_KEY";

    /**
     * Null before onServiceConnected and again after a disconnect or releaseResources, so check it
     * before use.
     */
    public OpenVPNService service;
    /**
     * True only after bindService succeeded, so releaseResources unbinds only what was bound.
     */
    public boolean bound;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only the service's in-process LocalBinder is accepted; any other binder leaves
            // service null and onServiceBound uncalled.
            if (binder instanceof OpenVPNService.LocalBinder) {
                service = ((OpenVPNService.LocalBinder) binder).getService();
                // Registering before onServiceBound means status callbacks reach the activity from
                // the moment it fills its views.
                service.listeners.add(BaseActivity.this);
                onServiceBound();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the service process goes away: the listener is removed from the old
            // service object and the field cleared, while the binding itself stays until
            // releaseResources.
            if (service != null) {
                service.listeners.remove(BaseActivity.this);
            }
            service = null;
        }
    };

    /**
     * Binds the service once the views exist: onServiceBound fills them.
     */
    public void setupViews() {
        Intent intent = new Intent(this, OpenVPNService.class).setAction("net.alrolin.openvpn.BIND");
        // When bindService returns false, bound stays false and releaseResources skips
        // unbindService, which throws for a connection that was never registered.
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void releaseResources() {
        // Removing the listener before unbinding stops statuses from reaching an activity that is
        // going away; a second call does nothing because both steps are guarded.
        if (service != null) {
            service.listeners.remove(this);
            service = null;
        }
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }

    /**
     * Called once the service is bound and `service` is set.
     */
    public void onServiceBound() {
    }

    /**
     * A status the service posted, on the main thread.
     */
    public void onStatusChanged(OpenVPNService.StatusMessage status) {
    }

    /**
     * Subclasses override this to supply an intent; the service gets it through getPendingIntent.
     */
    public PendingIntent getContentIntent() {
        return null;
    }

    @Override
    public void onStateChanged(OpenVPNService.StatusMessage status) {
        onStatusChanged(status);
    }

    @Override
    public PendingIntent getPendingIntent() {
        return getContentIntent();
    }

    public OpenVPNService.ProfileList getProfiles() {
        return service != null ? service.getProfiles() : null;
    }

    public ProfileManager profileManager() {
        return service != null ? service.proxyList : null;
    }

    /**
     * True while the service runs a tunnel (connecting or connected).
     */
    public boolean isConnected() {
        // Reads the service's running flag live, so the result follows the service's state and is
        // false while unbound.
        return service != null && service.running;
    }

    /**
     * The profile of the running tunnel, or null.
     */
    public OpenVPNService.Profile selectedProfile() {
        // Null when unbound or not running, even if currentProfile still holds a profile.
        return service != null && service.running ? service.currentProfile : null;
    }

    public void disconnect() {
        // Sent as a DISCONNECT action intent rather than a direct call, so it works while unbound
        // too.
        startService(new Intent(this, OpenVPNService.class).setAction("net.alrolin.openvpn.DISCONNECT"));
    }

    /**
     * Keeps the picked proxy: the proxy list is written if it changed (always tried unless
     * onlyIfModified is false, which marks it changed first).
     */
    public void saveSelection(boolean onlyIfModified) {
        ProfileManager manager = profileManager();
        if (manager != null) {
            // |= never clears the flag: false marks the list modified, and true leaves the flag as
            // it was for save to check.
            manager.modified |= !onlyIfModified;
            manager.save();
        }
    }

    public void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public String resString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Done/Go/Send from the keyboard, or the Enter key going down.
     */
    public boolean isSubmitKey(int actionId, KeyEvent event) {
        // These three IME actions count whatever the event, including a null one.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND) {
            return true;
        }
        // Only ACTION_DOWN counts, so one Enter press is handled once and not again on key up.
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    /**
     * The profile picker's and the proxy picker's menus. The string ids are the item ids, and
     * each item carries the picked name in the MENU_KEY extra.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Views other than spinners, and spinners whose selected value comes back null, get no
        // header and no items.
        String name = view instanceof Spinner ? SpinnerHelper.getSelectedValue((Spinner) view) : null;
        if (name == null) {
            return;
        }
        menu.setHeaderTitle(name);
        if (view.getId() == R.id.profile) {
            addMenuItem(menu, R.string.profile_context_menu_change_profile, name);
            addMenuItem(menu, R.string.profile_context_menu_rename, name);
            addMenuItem(menu, R.string.profile_context_menu_delete, name);
            addMenuItem(menu, R.string.profile_context_forget_creds, name);
            addMenuItem(menu, R.string.profile_context_cancel, name);
        } else if (view.getId() == R.id.proxy) {
            addMenuItem(menu, R.string.proxy_context_change_proxy, name);
            ProfileManager manager = profileManager();
            // Edit, delete and forget-credentials appear only for proxies the manager does not
            // report as read-only; with no manager bound, only change and cancel are offered.
            if (manager != null && !manager.isReadOnly(name)) {
                addMenuItem(menu, R.string.proxy_context_edit, name);
                addMenuItem(menu, R.string.proxy_context_delete, name);
                addMenuItem(menu, R.string.proxy_context_forget_creds, name);
            }
            addMenuItem(menu, R.string.proxy_context_cancel, name);
        }
    }

    public void addMenuItem(ContextMenu menu, int stringId, String name) {
        // The string id serves as both item id and title, and menu.size() as the order, so items
        // appear in the order added; for example, the third item added to an empty menu gets order
        // 2.
        menu.add(0, stringId, menu.size(), stringId).setIntent(new Intent().putExtra(MENU_KEY, name));
    }
}
