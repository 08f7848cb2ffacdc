/*
 * Runs the main VPN screen. It binds to OpenVPNService, mirrors the service's status messages into
 * a form of profile, proxy and credential fields, and starts connections with what the user
 * picked. Service events arrive through onServiceBound and onStatusChanged and go to showStatus,
 * which calls refreshForm to rebuild the spinners and fields and to swap the connect and
 * disconnect buttons. A connection runs onClick, then onConnectClicked (online-limit check,
 * empty-field check, VPN permission), then connect, which saves the credentials and sends a
 * CONNECT intent to the service. readyFlags holds autostart back until the activity is both bound
 * and started, and pendingState carries an automatic connect across the permission prompt and
 * onStart. The static isVip, timeManager and remainingTimeView are shared with the ad, timer and
 * reward helpers that extend usage time.
 */
package net.alrolin.openvpn;

import a.AdLoader;
import a.PrivateKeyPasswordHandler;
import a.UrlBuilder;

import a1.CryptoUtil;

import a2.RequestQueueHolder;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.toolbox.StringRequest;
import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.play.core.appupdate.AppUpdateComponent;
import com.google.android.play.core.appupdate.AppUpdateComponentHolder;
import com.google.android.play.core.appupdate.AppUpdateContextHolder;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

import ui.ToastHelper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Timer;

import javax.crypto.Cipher;

import meow.vpn.plus.R;

import app.ui.BottomNavClickListener;
import app.ui.BottomNavReselectListener;
import app.ui.BottomNavShowListener;
import app.ui.CountdownTimer;
import app.ui.CredentialStore;
import app.ui.DeleteProfileListener;
import app.ui.DismissDialogListener;
import app.ui.FinishActivityTask;
import app.ui.FlexibleUpdateListener;
import app.ui.InstallStateListener;
import app.ui.PasswordVisibilityListener;
import app.ui.PrefStore;
import app.ui.ProfileDeleteConfirmListener;
import app.ui.RefreshFormIfIdleTask;
import app.ui.RenameProfileListener;
import app.ui.RewardAdClickListener;
import app.ui.SimIconAdapter;
import app.ui.SimSelectListener;
import app.ui.SpinnerHelper;
import app.ui.StatsUpdateTask;
import app.ui.StatusIconAdapter;
import app.ui.StatusSelectListener;
import app.ui.UpdateStateListener;

import app.vpn.MainScreen;
import app.vpn.ConfigResponseListener;
import app.vpn.DialogHelper;
import app.vpn.DismissOnErrorListener;
import app.vpn.PaymentStatusPollTask;
import app.vpn.UpdateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q7.TimeManager;

import util.StringHelper;

import preference.PreferenceUtil;

/**
 * The activity is its own listener: onCreate registers it for button clicks, spinner selections
 * and keyboard actions, and it also serves as the private-key password callback and the update
 * host.
 */
public class OpenVPNClient extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener,
        PrivateKeyPasswordHandler.Callback, UpdateManager.VpnHost {

    // Flags for refreshForm(): force a refresh of the form fields
    public static final int FLAG_PREFILL = 0x10000;

    // Flags for refreshForm(): the event was not triggered by this client, do not save the profile
    private static final int FLAG_EVENT = 0x20000;

    // Flags for refreshForm(): take the profile from the profile spinner
    private static final int FLAG_MODE_EXT = 0x40000;

    // Ready flags: the service is bound / the activity is started
    private static final int FLAG_SERVICE_BOUND = 0x1;
    /**
     * onStart sets this bit and onServiceBound sets FLAG_SERVICE_BOUND. handleAutostart acts only
     * when both are set (0x1 | 0x2 == 3), so whichever of the two events comes second triggers it.
     */
    private static final int FLAG_ON_START = 0x2;

    /**
     * Intent extra naming a profile to connect at launch. handleAutostart reads it and removes it,
     * so it is acted on once per intent.
     */
    private static final String AUTOSTART_PROFILE_NAME = "net.alrolin.openvpn.AUTOSTART_PROFILE_NAME";

    /**
     * Static so that showAdIfNotVip can reach it without an instance. onCreate creates it.
     */
    public static AdLoader adLoader;
    /**
     * Static and shared with onRewarded, showStatus, refreshForm and the add-time dialog. onCreate
     * creates it after the views and listeners are set up.
     */
    public static TimeManager timeManager;
    /**
     * onCreate reads it from the default preferences key "VIP". refreshForm rewrites it and that
     * key on a connected rebuild, based on vipCheck.
     */
    public static boolean isVip;
    /**
     * Static so that the timers started through TimeManager and MainScreen can write the remaining
     * time into it.
     */
    public static TextView remainingTimeView;
    public Button connectButton;
    public Button disconnectButton;
    public TextView durationView;
    public TextView bytesInView;
    public TextView bytesOutView;
    public ScrollView scrollView;
    public EditText passwordField;
    public View passwordGroup;
    public CheckBox passwordSaveBox;
    /**
     * Wraps the PreferenceUtil preferences. Values are kept globally or per profile through
     * profileKey.
     */
    public PrefStore prefUtil;
    public View profileGroup;
    public Spinner profileSpinner;
    public View proxyGroup;
    public Spinner proxySpinner;
    /**
     * Holds passwords encrypted per profile in the same PreferenceUtil preferences, under keys
     * built by key("auth", name) or key("pk", name).
     */
    public CredentialStore passUtil;
    public TextView statusView;
    /**
     * Kept parallel to inputFields: index 0 is the password pair and index 1 the username pair.
     * onEditorAction relies on that order.
     */
    public View[] inputGroups;
    public TextView[] inputFields;
    public EditText usernameField;
    public View usernameGroup;
    public PrivateKeyPasswordHandler privateKeyPasswordHandler;
    /**
     * appPrefs comes from PreferenceUtil and prefs is the default shared preferences. They are
     * separate stores, and editor writes only to appPrefs.
     */
    public SharedPreferences appPrefs;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public ProgressBar progressBar;
    public View spinnerGroup;
    public OpenVPNClient instance;
    public View homeLayout;
    /**
     * Set from the username field or from the saved per-profile username. It is passed to
     * MainScreen's expiry timer and to the manage-VPN request.
     */
    public String currentUsername;
    public AppUpdateManager appUpdateManager;
    public InstallStateListener installStateListener;
    public RelativeLayout showBanner;
    public RelativeLayout blockBanner;
    public LinearLayout manageButton;
    public LinearLayout addTimeButton;
    public Spinner statusSpinner;
    public Spinner simSpinner;
    public CountdownTimer timer;
    public TextView addTimeTv;
    public ProgressDialog progressDialog;
    /**
     * Set by handleAutostart. refreshForm consumes it once, on a rebuild while not connected, and
     * onClick clears it.
     */
    public String autostartProfile;
    public MeowBottomNavigation bottomNavigation;
    public View buttonGroup;
    public View connDetailsGroup;
    /**
     * Only compared with 4 in showStatus, where it then takes the value of pendingState.
     */
    public int connectMode = 1;
    /**
     * Automatic-connect state. onClick resets it to 1, refreshForm sets 2 before an automatic
     * connect, onStart turns 2 into 3, and onActivityResult finishes on a cancelled prompt at 2 or
     * retries at 3.
     */
    public int pendingState = 1;
    /**
     * The connected state that the form was last built for. refreshForm rebuilds when that state
     * changes, or when FLAG_PREFILL forces it.
     */
    public boolean prefillRequested = false;
    public int readyFlags = 0;
    /**
     * scheduleUpdate posts updateTask on this handler after one second, and cancelUpdates removes
     * it. onStop and onDestroy cancel it.
     */
    public final Handler handler = new Handler();
    public final StatsUpdateTask updateTask = new StatsUpdateTask(this);
    /**
     * Starts as "NO". refreshForm sets "false" when the profile asks for credentials and "true"
     * when it hides them. A connected rebuild then clears VIP for "true" and sets it for "false".
     */
    public String vipCheck = "NO";
    public final Handler refreshHandler = new Handler();
    /**
     * cancelPendingRefresh removes this task at the start of every form rebuild, selection and
     * click, so a queued refresh cannot overwrite what the user just did.
     */
    public final RefreshFormIfIdleTask refreshTask = new RefreshFormIfIdleTask(this);

    @Override
    public final void onServiceBound() {
        // The bound bit is set before handleAutostart, so an autostart request that arrived with
        // onStart runs now.
        readyFlags |= FLAG_SERVICE_BOUND;
        handleAutostart(isConnected());
        // Read again because handleAutostart may have called disconnect.
        boolean connected = isConnected();

        // Last state reported by the service, if still valid
        OpenVPNService service = this.service;
        OpenVPNService.StatusMessage lastState;
        // An expired last state is ignored, and the form is then built from the profile list
        // alone.
        if (service != null && service.lastState != null && !service.lastState.isExpired()) {
            lastState = service.lastState;
        } else {
            lastState = null;
        }
        if (lastState == null) {
            OpenVPNService.ProfileList profiles = getProfiles();
            int profileCount = profiles != null ? profiles.size() : 0;
            // With no profiles there is no status to show. The form is forced into its empty
            // layout and the progress bar is hidden by passing 0.
            if (profileCount <= 0) {   // no profiles loaded
                statusView.setVisibility(View.GONE);
                refreshForm(connected, FLAG_PREFILL, null);
                updateProgress(0);
            } else {
                // Builds a synthetic disconnected message. Because force is true, showStatus
                // rebuilds the form with FLAG_PREFILL | 2 and no profile name.
                OpenVPNService.StatusMessage m = new OpenVPNService.StatusMessage();
                m.flags = 2;
                m.messageRes = R.string.disconnected;
                m.stateName = "DISCONNECTED";
                m.detail = "";
                showStatus(m, true, connected, true);
            }
        } else {
            showStatus(lastState, true, connected, true);
        }

        // The last unexpired failure is shown after the last state, so its text is the one left in
        // the status view.
        OpenVPNService.StatusMessage lastFailMessage = null;
        OpenVPNService currentService = this.service;
        if (currentService != null) {
            if (currentService.lastFailState != null && !currentService.lastFailState.isExpired()) {
                lastFailMessage = currentService.lastFailState;
            }
        }
        if (lastFailMessage != null) {
            showStatus(lastFailMessage, true, connected, true);
        }
    }

    public final void showNotification(String title, String text) {
        // On API 26 and later a channel is required. The channel id is the package name plus
        // ".Icode", and recreating an existing channel leaves it in place.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(getPackageName() + ".Icode");
            String channelId = getPackageName() + ".Icode";
            NotificationChannel channel = new NotificationChannel(channelId, "Developer",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }
        builder.setContentTitle(title).setContentText(text)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.left_time_ic))
                .setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_HIGH).setShowWhen(true)
                .setSmallIcon(R.drawable.ic_app);
        // The fixed id 4130 makes each call replace the previous notification instead of stacking
        // a new one.
        manager.notify(4130, builder.getNotification());
    }

    /**
     * Grants reward hours. The new expiry starts from the later of now and the current expiry,
     * then is capped at now plus limitTime hours (default 50). Example: now T, expiry T+49h, hours
     * 2 gives T+51h, which is cut to T+50h.
     */
    public final void onRewarded(int hours) {
        editor.putInt("onRewarded_time", hours);
        addTimeTv = findViewById(R.id.textAddTime);
        (timer = new CountdownTimer(this)).start();
        TimeManager manager = timeManager;
        TextView timeView = OpenVPNClient.remainingTimeView;
        long currentTimeMillis = System.currentTimeMillis();
        long expiry = manager.expiryTime;
        // An expiry already in the past counts from now, so expired users do not have to make up
        // the elapsed time first.
        manager.expiryTime = (expiry < currentTimeMillis ? currentTimeMillis : expiry) + hours * 60 * 60 * 1000;

        // Never extend beyond the configured limit
        long limit = manager.settings.getInt("limitTime", 50) * 60L * 60L * 1000L + currentTimeMillis;
        long newExpiry = manager.expiryTime;
        if (newExpiry < limit) {
            limit = newExpiry;
        }
        manager.expiryTime = limit;
        // commit writes synchronously, so the stored expiry is on disk before the countdown
        // restarts from it.
        manager.store.prefs.edit().putLong("remaining_time", limit).commit();
        timeView.setText(TimeManager.formatDuration(manager.remainingMillis()));
        timeManager.startCountdown(OpenVPNClient.remainingTimeView);
        // Notifies the user, with the number of hours granted built into the text.
        showNotification("\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e23\u0e32\u0e07\u0e27\u0e31\u0e25",
                "\u0e04\u0e38\u0e13\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e40\u0e27\u0e25\u0e32\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e40\u0e1e\u0e34\u0e48\u0e21 "
                + hours + " \u0e0a\u0e31\u0e48\u0e27\u0e42\u0e21\u0e07");
    }

    /**
     * Manages the optional autostart use case (CLI)
     * @param connected if it is already connected
     * @return true if the requested autostart profile was found and should be connected
     */
    public final boolean handleAutostart(boolean connected) {
        // Both the bound and the started bits must be set. Otherwise the method does nothing and
        // returns false.
        if ((readyFlags & (FLAG_SERVICE_BOUND | FLAG_ON_START)) == (FLAG_SERVICE_BOUND | FLAG_ON_START)) {
            Intent intent = getIntent();
            String autostart = intent.getStringExtra(AUTOSTART_PROFILE_NAME);
            if (autostart != null) {
                autostartProfile = null;
                // Removing the extra makes the request one-shot, so later onStart or bind calls
                // find nothing to act on.
                intent.removeExtra(AUTOSTART_PROFILE_NAME);
                if (!connected) {
                    OpenVPNService.ProfileList profiles = getProfiles();
                    // Returns true only while disconnected and with the name found. The caller
                    // then runs refreshForm, which consumes autostartProfile and connects.
                    if (profiles != null && profiles.findProfile(autostart) != null) {
                        autostartProfile = autostart;
                        return true;
                    }
                    // A requested name that matches no profile gets an alert, and false is
                    // returned.
                    showAlert(resString(R.string.profile_not_found), autostart);
                } else if (!selectedProfile().name.equals(autostart)) {
                    autostartProfile = autostart;
                    disconnect();  // disconnect if different profile
                }
            }
        }
        return false;
    }

    /**
     * Applies one service status message. force rebuilds the form even for plain progress
     * messages, connected is the tunnel state to build for, and silent suppresses the alert
     * dialogs.
     */
    public final void showStatus(OpenVPNService.StatusMessage m, boolean force, boolean connected, boolean silent) {
        int flags = m.flags;

        // Events raised by another listener must not overwrite the saved profile
        if (m.listener != null && ((flags & 0x10) != 0 || m.listener != this)) {
            flags |= FLAG_EVENT;
        }

        // Unforced messages without flag 8 or a profile name rebuild the form only on core-thread
        // start or stop. All other messages only update the status text and progress below.
        if (!force && (flags & 8) == 0 && m.profileName == null) {
            int res = m.messageRes;
            if (res == R.string.core_thread_active) {
                refreshForm(true, flags, null);
            } else if (res == R.string.core_thread_inactive) {
                refreshForm(false, flags, null);
            }
        } else {
            // A forced call, flag 8 or a named profile always rebuilds, selecting that profile if
            // it is given.
            refreshForm(connected, FLAG_PREFILL | flags, m.profileName);
        }

        int res = m.messageRes;
        // Only the tap-unsupported and tun-interface failures raise a dialog, and only when not
        // silent. Other non-connected messages fall through to the status text.
        if (res != R.string.connected) {
            if (res != R.string.tap_not_supported) {
                if (res == R.string.tun_iface_create && !silent) {
                    showAlert(resString(R.string.tun_ko_title), resString(R.string.tun_ko_error));
                }
            } else if (!silent) {
                showAlert(resString(R.string.tap_unsupported_title), resString(R.string.tap_unsupported_error));
            }
        } else {
            // On a connected status the update check runs with its third argument true, then the
            // server configuration request is sent.
            UpdateManager.checkForUpdate(this, this, true);

            // The initial value is used only if the lookup below throws.
            String targetUrl = "YhOnlXmEWep9KhbjRST23vKsW9ves3P21t9NSKQwj7MZ7CxtDSxsQGuZWNRcdxcQpfQuDD9jep+SQ0eCe4kgfg==";

            // Static fields let the config listeners reach this activity and know that a dialog is
            // in use.
            DialogHelper.activity = this;
            DialogHelper.dialogOpen = true;

            // This dialog is handed to both the response and the error listener.
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("\u0e40\u0e0a\u0e47\u0e04\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e17\u0e41\u0e2d\u0e1e...");
            dialog.setCancelable(true);

            // Falls back to version 1 if the package cannot be found.
            int version = 1;
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            try {
                // A non-null system property "meow.server" takes priority, and "/check" is
                // appended to it. Otherwise the literal is decrypted with CryptoUtil.
                targetUrl = System.getProperty("meow.server") != null ? System.getProperty("meow.server") + "/check" : CryptoUtil.decrypt("password",
                        "YhOnlXmEWep9KhbjRST23vKsW9ves3P21t9NSKQwj7MZ7CxtDSxsQGuZWNRcdxcQpfQuDD9jep+SQ0eCe4kgfg==");
            } catch (GeneralSecurityException ignored) {
            }

            // The version code goes in the query string. The response goes to
            // ConfigResponseListener and failures go to DismissOnErrorListener.
            RequestQueueHolder.getInstance(getApplicationContext()).add(new StringRequest(targetUrl + "?versionCode=" + version,
                    new ConfigResponseListener(dialog),
                    new DismissOnErrorListener(dialog)));
            // The plan and SIM pickers stay locked while connected. refreshForm unlocks them again
            // on a disconnected rebuild.
            simSpinner.setEnabled(false);
            statusSpinner.setEnabled(false);

            // Warn when less than 10 hours remain
            if (!isVip && 36000000L > timeManager.remainingMillis()) {
                showNotification("\u0e40\u0e27\u0e25\u0e32\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e40\u0e2b\u0e25\u0e37\u0e2d\u0e19\u0e49\u0e2d\u0e22",
                        "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e01\u0e14\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e40\u0e27\u0e25\u0e32\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e44\u0e14\u0e49\u0e2d\u0e22\u0e48\u0e32\u0e07\u0e15\u0e48\u0e2d\u0e40\u0e19\u0e37\u0e48\u0e2d\u0e07");
            }

            // VIP users pause the local countdown and have the expiry timer run for
            // currentUsername.
            if (isVip) {
                timeManager.pauseTimer();
                MainScreen.startExpiryTimer(this, currentUsername, remainingTimeView);
            }
            // Scrolls the form to the top once connected.
            scrollView.fullScroll(View.FOCUS_UP);
        }

        // Only messages of level 1 or higher change the status text. Level 0 messages still update
        // progress and stats.
        if (m.level >= 1) {
            int statusRes = m.messageRes;
            if (statusRes != R.string.connected) {
                // Non-connected messages with a detail show "title: detail", for example
                // "Connecting: server1". Without a detail, only the resource string is shown.
                if (m.detail.length() > 0) {
                    String text = String.format("%s: %s", resString(m.messageRes), m.detail);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(text);
                } else {
                    setStatusText(m.messageRes);
                }
            } else {
                setStatusText(statusRes);
            }
        }
        // Progress values outside 1–98 hide the bar, so a finished or idle state clears it.
        updateProgress(m.progress);
        updateStats();

        // After an automatic connect (pendingState not 1), the autostart_finish_on_connect
        // preference decides whether the activity closes.
        if (m.messageRes == R.string.connected && pendingState != 1) {
            if (prefUtil.getBoolean("autostart_finish_on_connect", false)) {
                // In connect mode 4 the activity stays open, and connectMode takes the pending
                // state instead.
                if (connectMode == 4) {
                    connectMode = pendingState;
                    return;
                }
                // Finishes after one second through FinishActivityTask. pendingState is left as it
                // is on this path.
                new Handler().postDelayed(new FinishActivityTask(this, this), 1000L);
                return;
            }
            // With finishing disabled, the automatic-connect state is cleared here.
            pendingState = 1;
        }
    }

    /**
     * Starts the VPN service with the selected profile and credentials.
     */
    public final void connect() {
        OpenVPNService.ProfileList profiles = getProfiles();
        OpenVPNService.Profile prof;
        if (profiles != null) {
            // The profile is looked up so that its external-key settings can decide the EPKI alias
            // below.
            prof = profiles.findProfile(selectedProfileName());
        } else {
            prof = null;
        }

        // do not use a client certificate for profiles with an external key but no alias
        String epkiAlias = prof != null && prof.externalPki && prof.epkiAlias == null ? "DISABLE_CLIENT_CERT" : null;

        String profileNameS = selectedProfileName();
        ProfileManager pm;
        String proxyNameS;
        // A proxy is sent only while the proxy picker is shown, which refreshForm does only when
        // disconnected and proxies exist.
        if (proxyGroup.getVisibility() == View.VISIBLE && (pm = profileManager()) != null) {
            proxyNameS = pm.getSelectedProxy(false);
        } else {
            proxyNameS = null;
        }

        String usernameName;
        // A typed username is saved per profile for the next prefill. An empty one is sent but not
        // saved. A hidden field falls back to the global "auth-user" value, or DEFAULT_USER.
        if (usernameGroup.getVisibility() == View.VISIBLE) {
            usernameName = usernameField.getText().toString();
            if (usernameName.length() > 0) {
                PrefStore store = prefUtil;
                SharedPreferences.Editor prefEditor = store.prefs.edit();
                String key = store.profileKey(profileNameS, "username");
                Log.d("PrefUtil", String.format("set_string_by_profile: key='%s' value='%s'", key, usernameName));
                prefEditor.putString(key, usernameName);
                prefEditor.apply();
            }
        } else {
            usernameName = prefUtil.getString("auth-user", "DEFAULT_USER");
        }

        String passwordName;
        boolean cachepw;
        // The save-password choice is stored per profile, so refreshForm can restore the checkbox
        // and decide whether to decrypt.
        if (passwordGroup.getVisibility() == View.VISIBLE) {
            passwordName = passwordField.getText().toString();
            cachepw = passwordSaveBox.isChecked();
            PrefStore store = prefUtil;
            SharedPreferences.Editor prefEditor = store.prefs.edit();
            String key = store.profileKey(profileNameS, "auth_password_save");
            Log.d("PrefUtil", String.format("set_boolean_by_profile: key='%s' value=%b", key, cachepw));
            prefEditor.putBoolean(key, cachepw);
            prefEditor.apply();
            CredentialStore credentials = passUtil;
            // Encrypts the password with the keystore key loaded by loadKey and stores it as
            // Base64. Any cipher failure resets the store and leaves nothing saved, but the
            // connect still goes ahead.
            if (cachepw) {
                SharedPreferences.Editor credEditor = credentials.prefs.edit();
                String credKey = credentials.key("auth", profileNameS);
                credentials.loadKey();
                String encrypted;
                if (passwordName != null && credentials.secretKey != null && credentials.keyStore != null) {
                    try {
                        Cipher cipher = Cipher.getInstance(credentials.transformation);
                        cipher.init(Cipher.ENCRYPT_MODE, credentials.secretKey, credentials.paramSpec);
                        // NO_WRAP keeps the Base64 text on one line, as needed for a single
                        // preference string.
                        encrypted = Base64.encodeToString(cipher.doFinal(passwordName.getBytes(StandardCharsets.UTF_8)),
                                Base64.NO_WRAP);
                    } catch (Exception e) {
                        Log.e("PasswordUtil", "en", e);
                        credentials.reset(true);
                        encrypted = null;
                    }
                } else {
                    encrypted = null;
                }
                if (encrypted != null) {
                    credEditor.putString(credKey, encrypted);
                    credEditor.apply();
                }
            } else {
                // Unchecking the box deletes any password saved earlier for this profile.
                credentials.remove("auth", profileNameS);
            }
        } else {
            // A hidden password field falls back to the global "auth-pass" value, or DEFAULT_PASS,
            // and is never cached.
            passwordName = prefUtil.getString("auth-pass", "DEFAULT_PASS");
            cachepw = false;
        }

        // The fields are cleared only after their values were read into locals. The next
        // refreshForm refills them from the saved data.
        usernameField.setText("");
        passwordField.setText("");

        // These keys always exist because onCreate writes defaults for each of them before the
        // form is built.
        String protoString = prefUtil.getValue("vpn_proto");
        String ipv6_override = prefUtil.getValue("ipv6");
        String conn_timeout = prefUtil.getValue("conn_timeout");
        String compString = prefUtil.getValue("compression_mode");

        // Clears the previous session's stats before the new connection reports any.
        durationView.setText("");
        bytesInView.setText("");
        bytesOutView.setText("");

        // build version information passed to the service for logging
        String platformVersion = "0.0";
        int platformBuildVersion;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            platformVersion = pInfo.versionName;
            platformBuildVersion = pInfo.versionCode;
        } catch (Exception e) {
            Log.e("OpenVPNClientBase", "cannot obtain version info", e);
            platformBuildVersion = 0;
        }

        // Produces text like "net.alrolin.connect.android 1.2-34". A failed lookup gives "0.0"
        // with build 0.
        String guiVersion = String.format("%s %s-%d", "net.alrolin.connect.android", platformVersion, platformBuildVersion);

        // The service reads every setting from these extras. Null extras such as SERVER and
        // PK_PASSWORD leave those choices to the service.
        Intent startVPN = new Intent(this, OpenVPNService.class)
                .setAction("net.alrolin.openvpn.CONNECT")
                .putExtra("net.alrolin.openvpn.PROFILE", profileNameS)
                .putExtra("net.alrolin.openvpn.GUI_VERSION", guiVersion)
                .putExtra("net.alrolin.openvpn.PROXY_NAME", proxyNameS)
                .putExtra("net.alrolin.openvpn.PROXY_USERNAME", (String) null)
                .putExtra("net.alrolin.openvpn.PROXY_PASSWORD", (String) null)
                .putExtra("net.alrolin.openvpn.PROXY_ALLOW_CREDS_DIALOG", true)
                .putExtra("net.alrolin.openvpn.SERVER", (String) null)
                .putExtra("net.alrolin.openvpn.PROTO", protoString)
                .putExtra("net.alrolin.openvpn.IPv6", ipv6_override)
                .putExtra("net.alrolin.openvpn.CONN_TIMEOUT", conn_timeout)
                .putExtra("net.alrolin.openvpn.USERNAME", usernameName)
                .putExtra("net.alrolin.openvpn.PASSWORD", passwordName)
                .putExtra("net.alrolin.openvpn.CACHE_PASSWORD", cachepw)
                .putExtra("net.alrolin.openvpn.PK_PASSWORD", (String) null)
                .putExtra("net.alrolin.openvpn.RESPONSE", (String) null)
                .putExtra("net.alrolin.openvpn.EPKI_ALIAS", epkiAlias)
                .putExtra("net.alrolin.openvpn.COMPRESSION_MODE", compString);

        // make this activity the first listener of the service
        OpenVPNService service = this.service;
        if (service != null) {
            // Removing first avoids a duplicate entry, and addFirst puts this activity at the
            // front of the service's listener list.
            service.listeners.remove(this);
            service.listeners.addFirst(this);
        }

        // startService delivers the CONNECT action whether or not the activity is bound.
        startService(startVPN);
    }

    /**
     * Returns the profile the connect should use: the only profile when there is one, otherwise
     * the spinner's selection. It returns "UNDEFINED_PROFILE" instead of null when there are no
     * profiles or no selection.
     */
    public final String selectedProfileName() {
        OpenVPNService.ProfileList profiles = getProfiles();
        String name;
        if (profiles != null && profiles.size() > 0) {
            if (profiles.size() == 1) {
                name = profiles.get(0).name;
            } else {
                name = SpinnerHelper.getSelectedValue(profileSpinner);
            }
        } else {
            name = null;
        }
        return name == null ? "UNDEFINED_PROFILE" : name;
    }

    /**
     * Runs only while connected. Stats are read directly from the bound service's client, and the
     * duration is measured from connectedSince.
     */
    public final void updateStats() {
        if (isConnected()) {
            OpenVPNService service = this.service;
            OpenVPNService.ConnectionStats stats;
            if (service != null) {
                stats = new OpenVPNService.ConnectionStats();
                ClientAPI_TransportStats transportStats = service.client.transport_stats();
                if (service.running) {
                    // Duration is elapsed realtime since connectedSince, in whole seconds, with a
                    // negative result set to 0.
                    if ((stats.durationSec = (int) (SystemClock.elapsedRealtime() - service.connectedSince) / 1000) < 0) {
                        stats.durationSec = 0;
                    }
                    stats.bytesIn = transportStats.getBytesIn();
                    stats.bytesOut = transportStats.getBytesOut();
                    transportStats.getLastPacketReceived();
                } else {
                    // A service that is bound but not running reports zero for every counter.
                    stats.durationSec = 0;
                    stats.bytesIn = 0L;
                    stats.bytesOut = 0L;
                }
            } else {
                stats = null;
            }
            TextView view = durationView;
            int duration = stats.durationSec;
            // Shows h:mm:ss. Example: 3725 seconds gives 1, 02 and 05, so "1:02:05". Hours are not
            // wrapped at 24.
            view.setText(String.format("%d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60));
            bytesInView.setText(formatBytes(stats.bytesIn));
            bytesOutView.setText(formatBytes(stats.bytesOut));
        }
    }

    /**
     * Prefill profile and user/password fields
     *
     * @param connected when already connected
     * @param flags {FLAG_PREFILL, FLAG_EVENT, FLAG_MODE_EXT}
     * @param name profile name requested by the service event
     */
    public final void refreshForm(boolean connected, int flags, String name) {
        // Any queued delayed refresh is dropped, since this call rebuilds the form now.
        cancelPendingRefresh();
        int forceRefresh = flags & FLAG_PREFILL;
        boolean autoConnect = false;
        // Without FLAG_PREFILL the form is rebuilt only when the connected state differs from the
        // last build. Otherwise only prefillRequested and the automatic connect below are
        // processed.
        if (forceRefresh != 0 || connected != prefillRequested) {
            usernameField.setText("");
            passwordField.setText("");
            String savedPassword = null;
            EditText focusField = null;
            String requestedName;
            boolean cliConnect;

            // On initial connect, check for autostart option (CLI use case)
            if (!connected && (requestedName = autostartProfile) != null) {
                autostartProfile = null;
                cliConnect = true;
            } else {
                requestedName = name;
                cliConnect = false;
            }

            OpenVPNService.ProfileList profiles = getProfiles();
            OpenVPNService.Profile profile;
            if (profiles != null && profiles.size() > 0) {
                // fill profile list
                Spinner spinner = profileSpinner;
                // The spinner items follow the service's list order, and those names are the keys
                // used by findProfile.
                String[] names = new String[profiles.size()];
                for (int i = 0; i < profiles.size(); i++) {
                    names[i] = profiles.get(i).name;
                }
                SpinnerHelper.setItems(this, spinner, names);

                // where the profile came from: 4 = last used, 5 = spinner selection
                int inferredSource;
                if (connected) {
                    profile = selectedProfile();
                    // The source codes are 1 for none yet, 2 for the current connection, 3 for a
                    // requested name, 4 for the last saved, 5 for the spinner and 6 for the
                    // first-profile fallback.
                    inferredSource = 2;
                } else {
                    profile = null;
                    inferredSource = 1;
                }

                // Select by name
                if (profile == null && requestedName != null) {
                    inferredSource = 3;
                    profile = profiles.findProfile(requestedName);
                    if (profile == null) {
                        Log.d("OpenVPNClient", "CLI: profile override not found");
                        // An unknown requested name cancels the automatic connect, and selection
                        // continues with the other sources.
                        cliConnect = false;
                    }
                }

                if (profile == null) {
                    // FLAG_MODE_EXT, set by a spinner selection, keeps what the user picked.
                    // Otherwise the profile saved as "profile" is used.
                    if ((flags & FLAG_MODE_EXT) != 0) {
                        profile = profiles.findProfile(SpinnerHelper.getSelectedValue(profileSpinner));
                        inferredSource = 5;
                    } else {
                        // load the last used profile
                        profile = profiles.findProfile(prefUtil.getValue("profile"));
                        inferredSource = 4;
                    }
                }

                if (profile == null) {
                    inferredSource = 6;
                    // The first profile is the last resort, so profile is never null past this
                    // point when profiles exist.
                    profile = profiles.get(0);
                }

                // The choice is saved as last used unless it already came from that saved value,
                // or the message came from another listener.
                if (inferredSource != 4 && (flags & FLAG_EVENT) == 0) {
                    prefUtil.putString("profile", profile.name);
                    saveSelection(true);
                }

                // The spinner is moved only when it was not the source, so a user selection is not
                // re-set.
                if (inferredSource != 5) {
                    SpinnerHelper.selectItem(profileSpinner, profile.name);
                }

                profileGroup.setVisibility(View.VISIBLE);
                spinnerGroup.setVisibility(View.VISIBLE);
                homeLayout.setVisibility(View.GONE);
                // Disallow changing profiles when connected
                profileSpinner.setEnabled(!connected);
                // NO_FILE is written true when profiles exist and false when none do, through the
                // appPrefs editor with a synchronous commit.
                editor.putBoolean("NO_FILE", true).commit();
            } else {  // no profiles found
                profileGroup.setVisibility(View.GONE);
                spinnerGroup.setVisibility(View.GONE);
                homeLayout.setVisibility(View.VISIBLE);
                editor.putBoolean("NO_FILE", false).commit();
                profile = null;
            }

            if (profile != null) {
                // A forced rebuild drops any pending challenge response on the profile.
                if (forceRefresh != 0) {
                    // clear the authResponse state
                    profile.pendingAuth = null;
                }

                // fill proxy list
                ProfileManager pm = profileManager();
                if (!connected && pm.profiles.size() > 0) {
                    Spinner spinner = proxySpinner;
                    int size = pm.profiles.size();
                    // The array is sized one larger than the proxy count, so the last slot is free
                    // for the none label. Example: proxies a and b give [a, b, none].
                    String[] names = pm.profiles.keySet().toArray(new String[1 + size]);
                    names[size] = pm.noneLabel;
                    SpinnerHelper.setItems(this, spinner, names);
                    // The stored proxy is selected when there is one. Otherwise the spinner keeps
                    // its first item.
                    String currentProxy = pm.getSelectedProxy(true);
                    if (currentProxy != null) {
                        SpinnerHelper.selectItem(proxySpinner, currentProxy);
                    }
                    proxyGroup.setVisibility(View.VISIBLE);
                } else {
                    proxyGroup.setVisibility(View.GONE);
                }

                if (connected) {
                    // While connected only the remembered username is needed, for the expiry
                    // timer. Both credential fields are hidden.
                    currentUsername = prefUtil.getProfileValue(profile.name, "username");
                    usernameGroup.setVisibility(View.GONE);
                    passwordGroup.setVisibility(View.GONE);
                } else {
                    boolean hasUsername = profile.userlockedUsername.length() > 0;
                    boolean hideUsernameProfile = profile.autologin;
                    boolean requiresChallenge = profile.hasChallenge();
                    // The username field is hidden for autologin profiles without a locked
                    // username, and for challenge profiles.
                    if (hideUsernameProfile && !hasUsername || requiresChallenge) {
                        usernameGroup.setVisibility(View.GONE);
                        focusField = null;
                    } else {
                        // A locked username is shown read-only and masked by the password input
                        // type, and it never takes focus.
                        if (hasUsername) {
                            usernameField.setText(profile.userlockedUsername);
                            usernameField.setEnabled(false);
                            usernameField.setFocusable(false);
                            usernameField.setFocusableInTouchMode(false);
                            usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            focusField = null;
                        } else {
                            usernameField.setEnabled(true);
                            usernameField.setFocusable(true);
                            usernameField.setFocusableInTouchMode(true);
                            usernameField.setInputType(InputType.TYPE_CLASS_TEXT);
                            // A saved username is prefilled. Without one the username field gets
                            // focus, which also blocks an automatic connect.
                            String savedUsername = prefUtil.getProfileValue(profile.name, "username");
                            if (savedUsername == null) {
                                focusField = usernameField;
                            } else {
                                usernameField.setText(savedUsername);
                                focusField = null;
                            }
                        }
                        usernameGroup.setVisibility(View.VISIBLE);
                    }

                    // Profiles that take credentials pause the local countdown, show a fixed text,
                    // and start the account expiry timer when a username is known.
                    if (!hideUsernameProfile && !requiresChallenge) {
                        timeManager.pauseTimer();
                        remainingTimeView.setText("\u0e15\u0e32\u0e21\u0e08\u0e33\u0e19\u0e27\u0e19\u0e17\u0e35\u0e48\u0e40\u0e0a\u0e48\u0e32");
                        if (usernameField.length() != 0) {
                            MainScreen.startExpiryTimer(this, currentUsername = usernameField.getText().toString(),
                                    remainingTimeView);
                        }
                        vipCheck = "false";
                        addTimeButton.setVisibility(View.GONE);
                        // Password saving is allowed only when the profile permits it. A stored
                        // flag of the wrong type counts as false.
                        boolean canSaveCredentials = profile.passwordSave;
                        boolean autoSavePass;
                        if (canSaveCredentials) {
                            PrefStore store = prefUtil;
                            boolean pwSave;
                            try {
                                String key = store.profileKey(profile.name, "auth_password_save");
                                pwSave = store.prefs.getBoolean(key, false);
                                Log.d("PrefUtil", String.format("get_boolean_by_profile: key='%s' value=%b", key, pwSave));
                            } catch (ClassCastException e) {
                                Log.d("PrefUtil", "get_boolean_by_profile class cast exception");
                                pwSave = false;
                            }
                            autoSavePass = pwSave;
                        } else {
                            autoSavePass = false;
                        }
                        passwordGroup.setVisibility(View.VISIBLE);
                        passwordSaveBox.setEnabled(canSaveCredentials);
                        passwordSaveBox.setChecked(autoSavePass);
                        if (autoSavePass) {
                            CredentialStore credentials = passUtil;
                            try {
                                // Decrypts the saved password. A wrong stored type resets the
                                // credential store and leaves the field empty.
                                savedPassword = credentials.decrypt(
                                        credentials.prefs.getString(credentials.key("auth", profile.name), null));
                            } catch (ClassCastException e) {
                                Log.d("PasswordUtil", "get() class cast exception");
                                credentials.reset(true);
                            }
                        }
                        if (savedPassword != null) {
                            passwordField.setText(savedPassword);
                        } else if (focusField == null) {
                            focusField = passwordField;
                        }
                    } else {
                        // Profiles without credentials stop the account timers, show the local
                        // remaining time and offer the add-time button.
                        MainScreen.cancelTimers();
                        timeManager.showRemaining(remainingTimeView, false);
                        vipCheck = "true";
                        addTimeButton.setVisibility(View.VISIBLE);
                        passwordGroup.setVisibility(View.GONE);
                        usernameGroup.setVisibility(View.GONE);
                    }
                }

                buttonGroup.setVisibility(View.VISIBLE);

                if (connected) {
                    // While vipCheck is still "NO", no profile has been classified since launch,
                    // and isVip keeps the value loaded in onCreate.
                    if (!vipCheck.equals("NO")) {
                        if (vipCheck.equals("true")) {
                            prefs.edit().putBoolean("VIP", false).apply();
                            isVip = false;
                        } else {
                            isVip = true;
                            prefs.edit().putBoolean("VIP", true).apply();
                        }
                    }

                    if (isVip) {
                        manageButton.setVisibility(View.VISIBLE);
                        addTimeButton.setVisibility(View.GONE);
                    } else {
                        MainScreen.cancelTimers();
                        timeManager.showRemaining(remainingTimeView, true);
                        manageButton.setVisibility(View.GONE);
                        addTimeButton.setVisibility(View.VISIBLE);
                    }

                    connDetailsGroup.setVisibility(View.VISIBLE);
                    connectButton.setVisibility(View.GONE);
                    disconnectButton.setVisibility(View.VISIBLE);
                } else {
                    manageButton.setVisibility(View.GONE);
                    connDetailsGroup.setVisibility(View.GONE);
                    connectButton.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                }

                // Connect automatically only when no input is required
                if (focusField == null) {
                    autoConnect = cliConnect;
                }
                if (focusField != null) {
                    focusField.requestFocus();
                } else {
                    scrollView.requestFocus();
                }
            } else {
                // With no profile the update check runs with its third argument false, and every
                // input and button group is hidden.
                UpdateManager.checkForUpdate(this, this, false);
                proxyGroup.setVisibility(View.GONE);
                usernameGroup.setVisibility(View.GONE);
                passwordGroup.setVisibility(View.GONE);
                connDetailsGroup.setVisibility(View.GONE);
                buttonGroup.setVisibility(View.GONE);
                setStatusText(R.string.no_profiles_loaded);
                autoConnect = cliConnect;
            }

            // Connected forms start the one-second stats refresh. Disconnected forms unlock the
            // plan and SIM pickers and stop the refresh.
            if (connected) {
                scheduleUpdate();
            } else {
                simSpinner.setEnabled(true);
                statusSpinner.setEnabled(true);
                cancelUpdates();
            }
        }

        // Recorded even when nothing was rebuilt, so the next unforced call compares against the
        // current state.
        prefillRequested = connected;

        // connect automatically
        if (autoConnect && !connected) {
            // Sets pendingState to 2 so that onActivityResult closes the activity if the
            // permission prompt is cancelled, or retries after onStart has seen it.
            pendingState = 2;
            onConnectClicked();
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        Log.d("OpenVPNClient", "CLI: onContextItemSelected");
        int id = item.getItemId();
        if (id == R.string.profile_context_cancel || id == R.string.proxy_context_cancel) {
            return true;
        } else if (id == R.string.profile_context_forget_creds) {
            OpenVPNService.ProfileList profiles = getProfiles();
            if (profiles == null) {
                return true;
            }
            OpenVPNService.Profile profile = profiles.findProfile(menuKey(item));
            if (profile == null) {
                return true;
            }
            // remove creds from profile
            String name = profile.name;
            // Forgetting credentials removes both the private-key and the auth password, then
            // forces a rebuild so the fields empty out.
            passUtil.remove("pk", name);
            passUtil.remove("auth", name);
            refreshForm(isConnected(), FLAG_PREFILL, null);
            return true;
        } else if (id == R.string.profile_context_menu_change_profile) {
            profileSpinner.performClick();
            return true;
        } else if (id == R.string.profile_context_menu_delete) {
            String name = menuKey(item);
            if (name == null) {
                return true;
            }
            AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(this);
            deleteDialogBuilder.setTitle(R.string.delete_profile_confirm_title);
            deleteDialogBuilder.setMessage(name);
            // Deletion happens only when ProfileDeleteConfirmListener handles the positive button.
            // Cancel has no listener.
            deleteDialogBuilder.setPositiveButton(R.string.delete_profile_confirm_yes,
                    new ProfileDeleteConfirmListener(this, name));
            deleteDialogBuilder.setNegativeButton(R.string.delete_profile_confirm_cancel, null);
            deleteDialogBuilder.show();
            return true;
        } else if (id == R.string.profile_context_menu_rename) {
            String name = menuKey(item);
            if (name == null) {
                return true;
            }
            View dialogView = getLayoutInflater().inflate(R.layout.rename_profile_dialog, null);
            EditText nameText = dialogView.findViewById(R.id.rename_profile_name);
            nameText.setText(name);
            nameText.selectAll();
            // One listener handles both buttons and reads the new name from nameText when it is
            // invoked.
            RenameProfileListener renameHandler = new RenameProfileListener(this, name, nameText);
            AlertDialog.Builder renameDialogBuilder = new AlertDialog.Builder(this);
            renameDialogBuilder.setTitle(R.string.rename_profile_title);
            renameDialogBuilder.setView(dialogView);
            renameDialogBuilder.setPositiveButton(R.string.rename_profile_yes, renameHandler);
            renameDialogBuilder.setNegativeButton(R.string.rename_profile_cancel, renameHandler);
            renameDialogBuilder.show();
            return true;
        } else if (id == R.string.proxy_context_change_proxy) {
            proxySpinner.performClick();
            return true;
        } else if (id == R.string.proxy_context_delete) {
            String name = menuKey(item);
            ProfileManager pm = profileManager();
            DeleteProfileListener deleteHandler = new DeleteProfileListener(this, pm, name);
            AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(this);
            deleteDialogBuilder.setTitle(R.string.proxy_delete_confirm_title);
            deleteDialogBuilder.setMessage(name);
            deleteDialogBuilder.setPositiveButton(R.string.proxy_delete_confirm_yes, deleteHandler);
            deleteDialogBuilder.setNegativeButton(R.string.proxy_delete_confirm_cancel, deleteHandler);
            deleteDialogBuilder.show();
            return true;
        } else if (id == R.string.proxy_context_edit) {
            String menuKey = menuKey(item);
            if (menuKey == null) {
                return true;
            }
            // Editing opens OpenVPNAddProxy with the proxy name in the same extra key that connect
            // uses.
            startActivity(new Intent(this, OpenVPNAddProxy.class).putExtra("net.alrolin.openvpn.PROXY_NAME", menuKey));
            return true;
        } else if (id == R.string.proxy_context_forget_creds) {
            String proxyName = menuKey(item);
            ProfileManager pm = profileManager();
            if (pm == null) {
                return true;
            }
            ProfileManager.ProxyEntry proxy = pm.findProxy(proxyName);
            if (proxy != null) {
                // Blanks the stored proxy credentials and marks the manager modified. save runs
                // even when the proxy is not found.
                proxy.password = "";
                proxy.username = "";
                pm.modified = true;
            }
            pm.save();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PrefStore, CredentialStore and appPrefs all wrap the same PreferenceUtil preferences, so
        // keys written through one are visible to the others.
        prefUtil = new PrefStore(PreferenceUtil.getPreferences(this));
        passUtil = new CredentialStore(PreferenceUtil.getPreferences(this));
        editor = (appPrefs = PreferenceUtil.getPreferences(this)).edit();
        instance = this;

        // Permit all operations on the main thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // Set defaults for preferences not yet present
        PrefStore store = prefUtil;
        if (!store.hasKey("vpn_proto")) {
            store.putString("vpn_proto", "adaptive");
        }
        if (!store.hasKey("ipv6")) {
            store.putString("ipv6", "default");
        }
        if (!store.hasKey("conn_timeout")) {
            store.putString("conn_timeout", "0");
        }
        if (!store.hasKey("compression_mode")) {
            store.putString("compression_mode", "yes");
        }
        if (!store.hasKey("tls_version_min_override")) {
            store.putString("tls_version_min_override", "default");
        }
        if (!store.hasKey("auto_keyboard")) {
            store.putBoolean("auto_keyboard", false);
        }
        if (!store.hasKey("google_dns_fallback")) {
            store.putBoolean("google_dns_fallback", true);
        }
        if (!store.hasKey("autostart_finish_on_connect")) {
            store.putBoolean("autostart_finish_on_connect", true);
        }

        // The layout must be set before any findViewById below.
        setContentView(R.layout.form);

        // Prompt for battery optimization whitelist
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations exists only from API 23. The settings prompt opens every
        // launch while the package is not exempt.
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent();
            if (!pm.isIgnoringBatteryOptimizations("meow.vpn.plus")) {
                intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                intent.setData(Uri.parse("package:meow.vpn.plus"));
                startActivity(intent);
            }
        }

        // setup status spinner
        statusSpinner = findViewById(R.id.spinner_status);
        ArrayList<String> statusItems = new ArrayList<>();
        try {
            // Plan names come from a stored JSON array of objects with a "name" field, with a
            // two-item default. A parse error keeps the items read so far.
            JSONArray statusArray = new JSONArray(appPrefs.getString("statusArray", "[{\"name\":\"Free\"},{\"name\":\"VIP\"}]"));
            for (int i = 0; i < statusArray.length(); i++) {
                statusItems.add(statusArray.getJSONObject(i).getString("name"));
            }
        } catch (JSONException ignored) {
        }
        StatusIconAdapter statusAdapter = new StatusIconAdapter(this, statusItems);
        statusSpinner.setAdapter(statusAdapter);
        // Restores the saved position. StatusSelectListener handles later changes.
        statusSpinner.setSelection(appPrefs.getInt("status", 0));
        statusSpinner.setOnItemSelectedListener(new StatusSelectListener(this));

        // setup sim spinner
        simSpinner = findViewById(R.id.spinner_sim);
        ArrayList<String> simItems = new ArrayList<>();
        try {
            // The SIM list is built the same way from "simArray", with a three-item default.
            JSONArray simArray = new JSONArray(appPrefs.getString("simArray",
                    "[{\"name\":\"TRUE\"},{\"name\":\"DTAC\"},{\"name\":\"AIS\"}]"));
            for (int i = 0; i < simArray.length(); i++) {
                simItems.add(simArray.getJSONObject(i).getString("name"));
            }
        } catch (JSONException ignored) {
        }
        SimIconAdapter simAdapter = new SimIconAdapter(this, simItems);
        simSpinner.setAdapter(simAdapter);
        simSpinner.setSelection(appPrefs.getInt("sim", 0));
        simSpinner.setOnItemSelectedListener(new SimSelectListener(this));

        scrollView = findViewById(R.id.main_scroll_view);

        // Find layout groups
        profileGroup = findViewById(R.id.profile_group);
        proxyGroup = findViewById(R.id.proxy_group);
        usernameGroup = findViewById(R.id.username_group);
        passwordGroup = findViewById(R.id.password_group);
        connDetailsGroup = findViewById(R.id.conn_details_group);
        buttonGroup = findViewById(R.id.button_group);

        // Find spinners/fields
        profileSpinner = findViewById(R.id.profile);
        proxySpinner = findViewById(R.id.proxy);
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        passwordSaveBox = findViewById(R.id.password_save);

        // Find status / data fields / buttons
        statusView = findViewById(R.id.status);
        progressBar = findViewById(R.id.progress);
        connectButton = findViewById(R.id.connect);
        disconnectButton = findViewById(R.id.disconnect);
        durationView = findViewById(R.id.duration);
        bytesInView = findViewById(R.id.bytes_in);
        bytesOutView = findViewById(R.id.bytes_out);

        connectButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);

        profileSpinner.setOnItemSelectedListener(this);
        proxySpinner.setOnItemSelectedListener(this);

        // Long-pressing either spinner opens a context menu, handled in onContextItemSelected.
        registerForContextMenu(profileSpinner);
        registerForContextMenu(proxySpinner);

        usernameField.setOnEditorActionListener(this);
        passwordField.setOnEditorActionListener(this);

        // Build arrays for focus management
        inputGroups = new View[]{passwordGroup, usernameGroup};
        inputFields = new EditText[]{passwordField, usernameField};

        spinnerGroup = findViewById(R.id.spinner_group);
        homeLayout = findViewById(R.id.layout_home);

        // Assigned before setupViews so that code run from there can write to the static view.
        remainingTimeView = findViewById(R.id.tvRemainingTime);
        setupViews();

        (bottomNavigation = findViewById(R.id.bottomNavigation))
                .add(new MeowBottomNavigation.Model(2, R.drawable.vip_ic));
        bottomNavigation.add(new MeowBottomNavigation.Model(1, R.drawable.main_connect_ic));
        bottomNavigation.add(new MeowBottomNavigation.Model(3, R.drawable.menu_ic));
        bottomNavigation.setOnClickMenuListener(new BottomNavClickListener(this));
        bottomNavigation.setOnShowListener(new BottomNavShowListener());
        bottomNavigation.setOnReselectListener(new BottomNavReselectListener(this));
        bottomNavigation.show(1, true);

        // The checkbox listener gets its own preference editor, and the field to toggle through
        // the activity.
        SharedPreferences.Editor ed = PreferenceUtil.getPreferences(this).edit();
        ((CheckBox) findViewById(R.id.passtoggle)).setOnCheckedChangeListener(new PasswordVisibilityListener(this, ed));

        adLoader = new AdLoader(this);
        // isVip here still holds its static value from before. It is read from the preferences
        // only two lines below.
        if (!isVip) {
            adLoader.load(Boolean.FALSE);
        }
        privateKeyPasswordHandler = new PrivateKeyPasswordHandler(this);
        // prefs is assigned here, so code that reads it must run after this point.
        isVip = (prefs = PreferenceManager.getDefaultSharedPreferences(this)).getBoolean("VIP", false);
        if (prefs.getBoolean("playstore", true)) {
            AppUpdateComponent updateFactory;
            // Builds the update component once per process under a class lock, using the
            // application context when there is one.
            synchronized (AppUpdateComponentHolder.class) {
                if (AppUpdateComponentHolder.component == null) {
                    Context applicationContext;
                    AppUpdateContextHolder updateContext = new AppUpdateContextHolder((applicationContext = getApplicationContext()) == null
                            ? this : applicationContext);
                    AppUpdateComponentHolder.component = new AppUpdateComponent(updateContext);
                }
                updateFactory = AppUpdateComponentHolder.component;
            }
            // FlexibleUpdateListener receives the update info on the main thread.
            // installStateListener is kept so that unregisterUpdateListener can remove it.
            Task<AppUpdateInfo> updateInfoTask = (appUpdateManager = updateFactory.managerProvider.get()).getAppUpdateInfo();
            installStateListener = new InstallStateListener(this);
            FlexibleUpdateListener updateListener = new FlexibleUpdateListener(this);
            updateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, updateListener);
        }
        // The completion callback is empty, so nothing waits for ad initialisation.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public final void onInitializationComplete() {
            }
        });

        ((TextView) findViewById(R.id.config_version))
                .setText(UrlBuilder.of("Config version: ").append(prefs.getInt("version", 0)).toString());
        (showBanner = findViewById(R.id.show_banner)).setVisibility(View.VISIBLE);
        (blockBanner = findViewById(R.id.block_banner)).setVisibility(View.GONE);

        BaseAdView adView = findViewById(R.id.adView);
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        adView.loadAd(new AdRequest(requestBuilder));
        adView.setAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(LoadAdError error) {
                OpenVPNClient.this.blockBanner.setVisibility(View.VISIBLE);
                OpenVPNClient.this.showBanner.setVisibility(View.GONE);
                Log.d("OpenVPNClient", "Bannmer onAdFailedToLoad: " + error.getMessage());
            }

            @Override
            public final void onAdLoaded() {
            }
        });

        findViewById(R.id.load_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OpenVPNClient client = OpenVPNClient.this;
                // Runs the update check with its third argument false, as the vpnOnline button
                // does too.
                UpdateManager.checkForUpdate(client, client, false);
            }
        });
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Sends the user to the home screen without finishing this activity, so the VPN
                // session keeps running.
                Intent main = new Intent(Intent.ACTION_MAIN);
                main.addCategory(Intent.CATEGORY_HOME);
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OpenVPNClient.this.startActivity(main);
            }
        });
        findViewById(R.id.vpnOnline).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OpenVPNClient client = OpenVPNClient.this;
                UpdateManager.checkForUpdate(client, client, false);
            }
        });

        (manageButton = findViewById(R.id.btnManage)).setVisibility(View.GONE);
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // MainScreen is set up through static fields. A stored usernameSM other than "NO"
                // leads to the manage request for the current username, and otherwise to the login
                // screen.
                OpenVPNClient client = OpenVPNClient.this;
                String username = client.currentUsername;
                MainScreen.activity = client;
                MainScreen.prefs = PreferenceManager.getDefaultSharedPreferences(client);
                MainScreen.registerData = new JSONObject();
                MainScreen.dialog = new Dialog(client);
                MainScreen.hideBackButton = true;
                if (!MainScreen.prefs.getString("usernameSM", "NO").equals("NO")) {
                    MainScreen.showProgress("loading Menu...");
                    new MainScreen.ManageVpnTask().execute(new String[]{
                            StringHelper.concat(new StringBuilder(), MainScreen.baseUrl, "manage_vpn"), username});
                } else {
                    MainScreen.showLogin();
                }
            }
        });

        // Created after every view and listener. The timer-related calls above do not use it
        // before this point.
        timeManager = new TimeManager(this);

        (addTimeButton = findViewById(R.id.btnAddTime)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Builds the add-time dialog. The reward button starts the reward ad through
                // RewardAdClickListener.
                OpenVPNClient client = OpenVPNClient.this;
                Dialog dialog = new Dialog(client);
                dialog.setContentView(R.layout.add_time);
                dialog.setCancelable(false);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialog.findViewById(R.id.check_update).setVisibility(View.GONE);
                Button button = dialog.findViewById(R.id.start);
                button.setText("\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e40\u0e27\u0e25\u0e32");
                button.setOnClickListener(new RewardAdClickListener(client, dialog));
                dialog.show();
                TextView titleView = dialog.findViewById(R.id.title);
                TextView messageView = dialog.findViewById(R.id.message);
                ImageView imageView = dialog.findViewById(R.id.img);

                // Offer more time only while two more hours stay under the limit
                TimeManager manager = OpenVPNClient.timeManager;
                long currentTimeMillis = System.currentTimeMillis();
                long expiry = manager.expiryTime;
                // Projects two more hours (7,200,000 ms) from the later of now and the expiry.
                // Example: limit 50 h and 49 h left gives 51 h, which reaches the cap, so the
                // button is hidden.
                manager.projectedExpiry = (expiry < currentTimeMillis ? currentTimeMillis : expiry) + 7200000L;
                long limit = manager.settings.getInt("limitTime", 50) * 60L * 60L * 1000L + currentTimeMillis;
                if (manager.projectedExpiry >= limit) {
                    button.setVisibility(View.GONE);
                    messageView.setText("\u0e01\u0e14\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e40\u0e27\u0e25\u0e32\u0e43\u0e2b\u0e21\u0e48\u0e20\u0e32\u0e22\u0e2b\u0e25\u0e31\u0e07. \n");
                    titleView.setText("\u0e40\u0e27\u0e25\u0e32\u0e40\u0e15\u0e47\u0e21");
                } else {
                    messageView.setText("\u0e14\u0e39\u0e27\u0e35\u0e14\u0e35\u0e42\u0e2d\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e40\u0e27\u0e25\u0e32\u0e01\u0e32\u0e23\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19.\n");
                    titleView.setText("\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e40\u0e27\u0e25\u0e32");
                }
                imageView.setImageResource(R.drawable.alarm_add);
                dialog.findViewById(R.id.close).setOnClickListener(new DismissDialogListener(dialog));
            }
        });
    }

    @Override
    public final void onDestroy() {
        // The update listener is unregistered and stats updates stopped before the resources are
        // released and the base class tears down.
        unregisterUpdateListener();
        cancelUpdates();
        releaseResources();
        Log.d("OpenVPNClient", "CLI: onDestroy called");
        super.onDestroy();
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        TextView firstVisibleField = null;
        // Finds the first visible field in inputGroups order, so the password field wins whenever
        // both are shown.
        for (int i = 0; i < inputGroups.length; ++i) {
            if (inputGroups[i].getVisibility() == View.VISIBLE) {
                firstVisibleField = inputFields[i];
                break;
            }
        }
        if (v != firstVisibleField) {
            // Returning false for other fields lets the system handle the key, such as moving
            // focus onward.
            return false;
        }
        // handle submit keys as clicking "connect"
        if (isSubmitKey(actionId, event) && connectButton.getVisibility() == View.VISIBLE) {
            onClick(connectButton);
        }
        return true;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        cancelPendingRefresh();
        int itemId = parent.getId();
        if (itemId == R.id.profile) {
            // A profile pick forces a rebuild that keeps the spinner's choice through
            // FLAG_MODE_EXT.
            refreshForm(isConnected(), FLAG_MODE_EXT | FLAG_PREFILL, null);
        } else if (itemId == R.id.proxy) {
            ProfileManager pm = profileManager();
            if (pm != null) {
                ArrayAdapter adapter = (ArrayAdapter) proxySpinner.getAdapter();
                // Stores the picked proxy name, which for the last item is the none label, then
                // saves both the manager and the selection.
                pm.setSelectedProxy(adapter != null ? (String) adapter.getItem(position) : null);
                pm.save();
                saveSelection(true);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Checks the update state again on every resume while the Play update preference is on.
        // appUpdateManager exists only when onCreate saw the same preference on.
        if (prefs.getBoolean("playstore", true)) {
            Task<AppUpdateInfo> updateInfoTask = appUpdateManager.getAppUpdateInfo();
            UpdateStateListener stateListener = new UpdateStateListener(this);
            updateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, stateListener);
        }
    }

    /**
     * Maps "success", "warning" and "error" to toast levels 1, 2 and 3. Any other type shows
     * nothing.
     */
    public static void showMessage(Context context, String message, String type) {
        int level;
        if (type.equals("success")) {
            level = 1;
        } else if (type.equals("warning")) {
            level = 2;
        } else {
            if (!type.equals("error")) {
                return;
            }
            level = 3;
        }
        ToastHelper.show(context, message, level);
    }

    /**
     * Decimal thresholds pick the unit and binary divisors scale the value. Example: 1,500,000 is
     * at least 1E6, so it shows 1,500,000 / 1,048,576 as "1.43 MB". Below 1000 the raw count is
     * shown, as in "999".
     */
    public static String formatBytes(long bytes) {
        float value = bytes;
        float unit;
        String suffix;
        if (value >= 1E12F) {
            unit = 1.0995116E12F;
            suffix = "TB";
        } else if (value >= 1E09F) {
            unit = 1.0737418E09F;
            suffix = "GB";
        } else if (value >= 1E06F) {
            unit = 1.048576E06F;
            suffix = "MB";
        } else {
            if (!(value >= 1000.0F)) {
                return String.format("%.0f", value);
            }
            unit = 1024.0F;
            suffix = "KB";
        }
        return String.format("%.2f %s", value / unit, suffix);
    }

    /**
     * Ads are skipped while the static VIP flag is set.
     */
    public static void showAdIfNotVip() {
        if (!isVip) {
            adLoader.show();
        }
    }

    public final void cancelUpdates() {
        handler.removeCallbacks(updateTask);
    }

    public final void cancelPendingRefresh() {
        refreshHandler.removeCallbacks(refreshTask);
    }

    /**
     * Reloads the bound service's profile list (filtered by the saved plan and SIM).
     */
    public final void loadProfiles() {
        OpenVPNService service = this.service;
        // Does nothing while unbound. Callers then rebuild the form from whatever profile list
        // getProfiles returns.
        if (service != null) {
            service.refreshProfiles();
        }
    }

    /**
     * Fills the form again from the service's profile list.
     */
    public final void updateUi() {
        boolean connected = isConnected();
        // Forces a rebuild, then restores the disconnected status text, which the rebuild does not
        // set when profiles exist.
        refreshForm(connected, FLAG_PREFILL, null);
        OpenVPNService.ProfileList profiles = getProfiles();
        if (!connected && profiles != null && profiles.size() > 0) {
            setStatusText(R.string.disconnected);
        }
    }

    /**
     * Reloads the profile list and the form. With fromSpinner the server picked in the profile
     * spinner stays picked, else the last used one is picked (or the first).
     */
    public final void refreshProfiles(boolean fromSpinner) {
        loadProfiles();
        // FLAG_PREFILL forces the rebuild even when the connected state has not changed.
        refreshForm(isConnected(), FLAG_PREFILL | (fromSpinner ? FLAG_MODE_EXT : 0), null);
    }

    /**
     * Builds a connect or disconnect dialog. Only the connected case shows it, offering to
     * disconnect. The disconnected case starts the connect at once.
     */
    public final void showConnectDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_import_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        Button startButton = dialog.findViewById(R.id.start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) OpenVPNClient.this.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Connecting from the dialog needs an active network that is both connected and
                // available. Otherwise the tap does nothing and the dialog stays open.
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
                    dialog.cancel();
                    OpenVPNClient.this.onConnectClicked();
                }
            }
        });
        Button stopButton = dialog.findViewById(R.id.stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.cancel();
                OpenVPNClient.this.disconnect();
                // The duration display is reset at once instead of waiting for the next stats
                // refresh.
                OpenVPNClient.this.durationView.setText("0:00:00");
            }
        });
        TextView titleView = dialog.findViewById(R.id.title);
        TextView messageView = dialog.findViewById(R.id.message);
        ImageView imageView = dialog.findViewById(R.id.img);
        if (isConnected()) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            messageView.setText("\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e15\u0e31\u0e14\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48? \n");
            titleView.setText(R.string.app);
            imageView.setImageResource(R.drawable.disconnect_ic);
            dialog.show();
        } else {
            onConnectClicked();
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            messageView.setText("Would you like to connect the SampleNet?");
            titleView.setText(R.string.app);
            imageView.setImageResource(R.drawable.connect_ic);
        }
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    /**
     * Returns the name stored in the item's intent under MENU_KEY, or null when the item or its
     * intent is missing.
     */
    public final String menuKey(MenuItem item) {
        if (item != null) {
            Intent intent = item.getIntent();
            if (intent != null) {
                return intent.getStringExtra("net.alrolin.openvpn.MENU_KEY");
            }
        }
        return null;
    }

    @Override
    public final PendingIntent getContentIntent() {
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the service's notification
        // reopens this activity with its current intent.
        return PendingIntent.getActivity(this, 0, getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public final void scheduleUpdate() {
        // Cancelling first keeps at most one update queued, however often this is called.
        cancelUpdates();
        handler.postDelayed(updateTask, 1000L);
    }

    /**
     * Reuses the add-time layout as an error dialog with only a close button. onConnectClicked
     * shows it when a server's online count has reached its limit.
     */
    public final void showWrongFileDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.add_time);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.findViewById(R.id.check_update).setVisibility(View.GONE);
        Button button = dialog.findViewById(R.id.start);
        button.setText("\u0e15\u0e01\u0e25\u0e07");
        dialog.show();
        TextView titleView = dialog.findViewById(R.id.title);
        TextView messageView = dialog.findViewById(R.id.message);
        ImageView imageView = dialog.findViewById(R.id.img);
        messageView.setText("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e44\u0e1f\u0e25\u0e4c\u0e2d\u0e37\u0e48\u0e19\n");
        titleView.setText("\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e40\u0e15\u0e47\u0e21");
        imageView.setImageResource(R.drawable.chek_error);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.cancel();
            }
        });
        button.setVisibility(View.GONE);
    }

    public final void updateProgress(int p) {
        // Only 1 to 98 counts as in progress. For example, 0 and 100 both hide the bar.
        if (p > 0 && p < 99) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(p);
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    public final void setStatusText(int status) {
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(status);
    }

    public final void onConnectClicked() {
        try {
            // The saved plan and SIM are read from the default preferences, defaulting to "TRUE"
            // and "Free".
            String simT = prefs.getString("simT", "TRUE");
            String statusT = prefs.getString("statusT", "Free");

            // Free servers are limited by the number of online users
            if (!statusT.equals("VIP")) {
                // Strips the "plan " and "SIM " prefixes from the saved profile name. Example:
                // plan Free, SIM S1 and profile "Free S1 Alpha" give "Alpha", which is the key
                // looked up in the vpnonline JSON.
                String profileRaw = prefs.getString("profile", "NO")
                        .replace(statusT + " ", "")
                        .replace(simT + " ", "");
                JSONObject profileJson = new JSONObject(prefUtil.getString("vpnonline", "[]")).getJSONObject(profileRaw);
                // When online users have reached the limit, the connect stops and the error dialog
                // is shown.
                if (profileJson.getInt("online") >= profileJson.getInt("limit")) {
                    showWrongFileDialog();
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Check if username is empty and username group is visible
        if (usernameField.length() == 0 && usernameGroup.getVisibility() == View.VISIBLE) {
            ToastHelper.show(getApplicationContext(),
                    "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e30\u0e1a\u0e38\u0e0a\u0e37\u0e48\u0e2d\u0e1c\u0e39\u0e49\u0e43\u0e0a\u0e49", 2);
            return;
        }

        // Check if password is empty and password group is visible
        if (passwordField.length() == 0 && passwordGroup.getVisibility() == View.VISIBLE) {
            ToastHelper.show(getApplicationContext(),
                    "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e30\u0e1a\u0e38\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19", 2);
            return;
        }

        cancelPendingRefresh();

        // Request VPN permission if required
        Intent vpnIntent = VpnService.prepare(this);
        if (vpnIntent != null) {
            try {
                startActivityForResult(vpnIntent, 1);
            } catch (ActivityNotFoundException ane) {
                showAlert(resString(R.string.vpn_permission_dialog_missing_title),
                        resString(R.string.vpn_permission_dialog_missing_text));
            }
            return;
        }
        Log.d("OpenVPNClient", "CLI: app is already authorized as VPN actor");
        connect();
    }

    public final void unregisterUpdateListener() {
        if (appUpdateManager != null) {
            if (installStateListener != null) {
                appUpdateManager.unregisterListener(installStateListener);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the VPN permission prompt. Granted permission connects, and other results
        // are ignored unless the result is a cancellation.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                connect();
                return;
            }
            if (resultCode != RESULT_CANCELED) {
                return;
            }
            // A cancelled prompt during an automatic connect closes the activity at state 2, or
            // retries once at state 3.
            if (pendingState == 2) {
                finish();
                return;
            }
            if (pendingState == 3) {
                pendingState = 2;
                onConnectClicked();
            }
            return;
        }
        if (requestCode == 2) {
            // Request 2 is the file picker. The chosen URI goes to the service as a profile
            // import.
            if (resultCode == RESULT_OK) {
                String path = data.getData().toString();
                startService(new Intent(this, OpenVPNService.class)
                        .setAction("net.alrolin.openvpn.ACTION_IMPORT_PROFILE_VIA_PATH").putExtra(".URI", path));
            }
            return;
        }
        // Request 530 is the in-app update flow. Any result removes the install listener.
        if (requestCode == 530) {
            unregisterUpdateListener();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        // Back only moves the task to the background, so the activity and its service binding stay
        // alive.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        cancelPendingRefresh();
        // A manual tap cancels any pending autostart and automatic-connect state before acting.
        autostartProfile = null;
        pendingState = 1;
        if (v.getId() == R.id.connect) {
            onConnectClicked();
        }
        if (v.getId() == R.id.disconnect) {
            disconnect();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Store the new intent so that onStart can use it
        setIntent(intent);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 8 is the storage permission. When it is granted, a file picker opens with
        // request code 2, and onActivityResult imports the result.
        if (grantResults.length != 0 && requestCode == 8) {
            for (int i = 0; i < grantResults.length; i++) {
                if (permissions[i].equals("android.permission.READ_EXTERNAL_STORAGE") && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("*/*");
                    startActivityForResult(intent, 2);
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.d("OpenVPNClient", "CLI: onStart");
        // Sets the started bit so handleAutostart can run once the service is also bound.
        readyFlags |= FLAG_ON_START;

        if (pendingState == 2) {
            // Marks that the activity came back while an automatic connect was pending, so a
            // cancelled permission prompt retries instead of finishing.
            pendingState = 3;
        }

        boolean connected = isConnected();
        if (isVip) {
            remainingTimeView.setText("\u0e15\u0e32\u0e21\u0e08\u0e33\u0e19\u0e27\u0e19\u0e17\u0e35\u0e48\u0e40\u0e0a\u0e48\u0e32");
        }
        if (connected) {
            // While connected, the update check runs and the stats refresh restarts, since onStop
            // cancelled it.
            UpdateManager.checkForUpdate(this, this, true);
            scheduleUpdate();
            if (isVip) {
                String username = this.currentUsername;
                if (username != null) {
                    MainScreen.startExpiryTimer(this, username, remainingTimeView);
                }
            }
        }

        // A true return means a disconnected autostart with a known profile, so the forced rebuild
        // consumes autostartProfile and connects.
        if (handleAutostart(connected)) {
            refreshForm(connected, FLAG_PREFILL, null);
        }

        // Poll the payment status while an order is pending
        if (MainScreen.orderId != null) {
            Timer pollTimer = new Timer();
            // Polls every 3 seconds starting at once, and passes the task the timer it runs on.
            pollTimer.schedule(new PaymentStatusPollTask(this, pollTimer), 0L, 3000L);
        }
    }

    @Override
    public final void onStop() {
        Log.d("OpenVPNClient", "CLI: onStop");
        // Stats updates stop while the activity is not visible. onStart reschedules them if still
        // connected.
        cancelUpdates();
        super.onStop();
    }

    @Override
    public final void onStatusChanged(OpenVPNService.StatusMessage m) {
        // Live events are unforced and not silent, so failures can raise their alert dialogs.
        showStatus(m, false, isConnected(), false);
    }

    // Installs the in-app update that has finished downloading.
    public final void completeUpdate() {
        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
        }
    }
}
