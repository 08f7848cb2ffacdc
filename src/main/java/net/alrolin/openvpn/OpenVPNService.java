package net.alrolin.openvpn;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;

import storage.EncryptedFileIO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import meow.vpn.plus.R;

import app.ui.ConnectDelayTask;
import app.ui.CredentialStore;
import app.ui.PrefStore;

import app.vpn.UpdateManager;

import a1.CryptoUtil;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import preference.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Runs the tunnel through a native client on its own thread. All status messages pass through the
 * handler to the notification and to the registered listeners.
 */
public class OpenVPNService extends VpnService implements Handler.Callback, OpenVPNClientThread.Host {
   static {
      // The native library must be loaded before any ClientAPI call, and the process-wide init
      // runs once per process.
      System.loadLibrary("ovpncli");
      ClientAPI_OpenVPNClient.init_process();
      Log.d("OpenVPNService", ClientAPI_OpenVPNClient.crypto_self_test());
      connectedNotified = false;
   }

   public static boolean connectedNotified;
   public Handler handler;
   public HashMap<String, OpenVPNService.StateInfo> stateMap;
   public NetworkStateReceiver networkReceiver;
   public boolean running = false;
   public ProfileManager proxyList;
   public CredentialStore credentialStore;
   public PrefStore prefs;
   public boolean notificationsEnabled;
   public OpenVPNService.ProfileList profiles;
   public final ArrayDeque<OpenVPNService.StatusListener> listeners = new ArrayDeque<>();
   public OpenVPNService.StatusMessage lastState;
   public OpenVPNService.StatusMessage lastFailState;
   public final LocalBinder binder = new LocalBinder();
   public NotificationCompat.Builder notificationBuilder;
   public OpenVPNClientThread client;
   public boolean destroying = false;
   public OpenVPNService.Profile currentProfile;
   public long connectedSince = 0L;

   @Override
   public final boolean handleMessage(Message message) {
      OpenVPNService.StatusMessage previous;
      // An expired state counts as no previous state. Only states with flag 4 ever get an expiry
      // (see postStatus); all others never expire.
      if (this.lastState != null && !this.lastState.isExpired()) {
         previous = this.lastState;
      } else {
         previous = null;
      }

      if (message.what == 1) {
         OpenVPNService.StatusMessage status = (OpenVPNService.StatusMessage) message.obj;
         int messageRes = status.messageRes;
         if (messageRes == R.string.connected) {
            OpenVPNService.Profile profile = this.currentProfile;
            if (profile != null) {
               profile.pendingAuth = null;
            }
         } else if (messageRes == R.string.core_thread_inactive) {
            if (this.notificationBuilder != null) {
               this.notificationBuilder = null;
               this.stopForeground(true);
            }
            if (!this.destroying) {
               this.setAutostartProfile(null);
            }
         } else if (messageRes == R.string.disconnected) {
            // A disconnect that follows a state carrying flag 1 is downgraded to level 0. Level 0
            // skips the disconnect toast, is not kept as lastState and does not update the
            // notification text.
            if (previous != null) {
               if ((previous.flags & 1) != 0) {
                  status.level = 0;
               }
               OpenVPNService.Profile profile = this.currentProfile;
               if (profile != null) {
                  int previousRes = previous.messageRes;
                  // The pending proxy auth survives a disconnect caused by a credentials prompt or
                  // a dynamic challenge, so the prompt can still be answered after the tunnel
                  // drops.
                  if (previousRes != R.string.proxy_need_creds && previousRes != R.string.dynamic_challenge) {
                     profile.pendingAuth = null;
                  }
               }
            }
         } else if (messageRes == R.string.dynamic_challenge) {
            OpenVPNService.Profile profile = this.currentProfile;
            if (profile != null) {
               ClientAPI_DynamicChallenge challenge = new ClientAPI_DynamicChallenge();
               if (ClientAPI_OpenVPNClient.parse_dynamic_challenge(status.detail, challenge)) {
                  OpenVPNService.DynamicChallengeState challengeState = new OpenVPNService.DynamicChallengeState();
                  // The raw challenge text is kept as the cookie for the next connect and goes
                  // stale 60 s later; hasChallenge() drops it lazily once that time has passed.
                  challengeState.expiresAt = SystemClock.elapsedRealtime() + 60000L;
                  challengeState.challenge = status.detail;
                  challenge.getChallenge();
                  challenge.getEcho();
                  challenge.getResponseRequired();
                  profile.challengeState = challengeState;
                  // The challenge text is blanked before listeners see the message; only the
                  // profile keeps it.
                  status.detail = "";
               }
            }
         } else if (messageRes == R.string.proxy_need_creds) {
            OpenVPNService.Profile profile = this.currentProfile;
            if (profile != null) {
               profile.getPendingAuth();
            }
         } else if (messageRes == R.string.pem_password_fail) {
            status.detail = "";
         }

         if (this.notificationsEnabled) {
            int level = status.level;
            if (level == 2 && status.messageRes == R.string.disconnected) {
               OpenVPNClient.showMessage(this, this.getString(R.string.disconnected), "error");
            } else if (level == 3 && status.messageRes == R.string.connected && !connectedNotified) {
               OpenVPNClient.showMessage(this, this.getString(R.string.connected), "success");
            }
         }

         messageRes = status.messageRes;
         // The ad is shown only on the transition into connected, and only once until
         // connectedNotified is reset.
         if (messageRes == R.string.connected && (previous == null || previous.messageRes != R.string.connected)) {
            if (!connectedNotified) {
               OpenVPNClient.showAdIfNotVip();
               connectedNotified = true;
            }
         } else if (messageRes != R.string.connected && previous != null && previous.messageRes == R.string.connected
               && status.level == 2 && messageRes == R.string.disconnected) {
            connectedNotified = false;
         }

         // Flag-4 states go to lastFailState and never replace lastState. Other states replace
         // lastState only at level 2 or 3, so progress steps (level 1) leave it alone.
         if ((status.flags & 4) != 0) {
            this.lastFailState = status;
         } else if (status.level >= 2) {
            this.lastState = status;
         }

         NotificationCompat.Builder builder = this.notificationBuilder;
         // Reusing id 1642 makes startForeground replace the existing notification instead of
         // adding a second one.
         if (builder != null && status.level >= 1) {
            builder.setContentText(this.getStringRes(status.messageRes));
            this.startForeground(1642, this.notificationBuilder.build());
         }

         for (OpenVPNService.StatusListener listener : this.listeners) {
            // Flag 16 keeps the message from echoing back to the listener that posted it. In the
            // shown code, listener is attached only for known state names.
            if ((status.flags & 16) != 0 && listener == status.listener) {
               continue;
            }
            listener.onStateChanged(status);
         }
      }

      return true;
   }

   public final void connectWithPrefix(String prefix, Intent intent) {
      String profileName = intent.getStringExtra(prefix + ".PROFILE");
      String guiVersion = intent.getStringExtra(prefix + ".GUI_VERSION");
      intent.getStringExtra(prefix + ".PROXY_NAME");
      intent.getStringExtra(prefix + ".PROXY_USERNAME");
      intent.getStringExtra(prefix + ".PROXY_PASSWORD");
      intent.getBooleanExtra(prefix + ".PROXY_ALLOW_CREDS_DIALOG", false);
      String server = intent.getStringExtra(prefix + ".SERVER");
      String proto = intent.getStringExtra(prefix + ".PROTO");
      String ipv6 = intent.getStringExtra(prefix + ".IPv6");
      String connTimeout = intent.getStringExtra(prefix + ".CONN_TIMEOUT");
      String username = intent.getStringExtra(prefix + ".USERNAME");
      String password = intent.getStringExtra(prefix + ".PASSWORD");
      boolean cachePassword = intent.getBooleanExtra(prefix + ".CACHE_PASSWORD", false);
      String pkPassword = intent.getStringExtra(prefix + ".PK_PASSWORD");
      String response = intent.getStringExtra(prefix + ".RESPONSE");
      String epkiAlias = intent.getStringExtra(prefix + ".EPKI_ALIAS");
      String compressionMode = intent.getStringExtra(prefix + ".COMPRESSION_MODE");
      this.getProfiles();
      OpenVPNService.Profile profile = this.profiles.findProfile(profileName);
      if (profile == null) {
         this.showStatus(1, "PROFILE_NOT_FOUND", profileName);
         return;
      }

      String fileName = new File(profile.filePath).getName();
      String proxyHost = null;
      String proxyPort = null;
      String payload = null;
      String port = null;

      try {
         // There are three sources, tried in order: the "files" list with a shared config chosen
         // by the AutoLogin flag, then the per-file "ovpn" entry, then the encrypted file under
         // OVPN. A JSONException or a decryption failure at any step moves on to the next source.
         // An empty "files" value fails to parse at once, so it goes straight to the file on disk.
         JSONArray files = new JSONArray(this.prefs.getString("files", ""));

         for (int index = 0; index < files.length(); ++index) {
            JSONObject file = files.getJSONObject(index);
            if (!fileName.equals(file.getString("name"))) {
               continue;
            }

            JSONArray statusArray = new JSONArray(this.prefs.getString("statusArray", "[]"));
            int status;
            try {
               status = this.prefs.preferences.getInt("status", 0);
            } catch (ClassCastException e) {
               Log.d("PrefUtil", "get_string_by_profile class cast exception");
               status = 0;
            }

            String content;
            // The "status" preference indexes statusArray. An index out of range throws
            // JSONException and sends the connect down the fallback path.
            if (!statusArray.getJSONObject(status).getBoolean("AutoLogin")) {
               String key = this.prefs.getString("passEn", "YhOnlXmEWep9KhbjRST23vKsW9ves3P21t9NSKQwj7PNJHD+5GH/aYJ3PXpQmQj5nH5msZTXpVZo6JdGnGV3HA==");
               String ovpnFile = this.prefs.getString("ovpnFile", "");
               content = CryptoUtil.decrypt(key, new JSONObject(ovpnFile).getString("NotLogin"));
            } else {
               String key = this.prefs.getString("passEn", "YhOnlXmEWep9KhbjRST23vKsW9ves3P21t9NSKQwj7PNJHD+5GH/aYJ3PXpQmQj5nH5msZTXpVZo6JdGnGV3HA==");
               String ovpnFile = this.prefs.getString("ovpnFile", "");
               content = CryptoUtil.decrypt(key, new JSONObject(ovpnFile).getString("AutoLogin"));
            }

            // The stored credential block is reduced to a bare auth-user-pass line, and the
            // placeholder remote is replaced by the decrypted server of this entry.
            content = content.replace("<auth-user-pass>\n" + this.prefs.getString("pass-vpn", "SampleUser\nSampleUser") + "\n</auth-user-pass>", "auth-user-pass")
               .replace("remote 127.0.0.1 443", CryptoUtil.decrypt(this.prefs.getString("passEn", null), file.getString("server")));

            // Missing optional entries are skipped; decryption errors use the fallback below
            try {
               proxyHost = CryptoUtil.decrypt(this.prefs.getString("passEn", null), file.getString("ProxyHost"));
               try {
                  // ProxyPort is looked up only when ProxyHost exists. A missing ProxyHost leaves
                  // both null.
                  proxyPort = CryptoUtil.decrypt(this.prefs.getString("passEn", null), file.getString("ProxyPort"));
               } catch (JSONException e) {
               }
            } catch (JSONException e) {
            }

            try {
               port = file.getString("Port");
            } catch (JSONException e) {
            }

            try {
               // When the entry has a "Remote" value, it replaces any SERVER extra from the
               // intent.
               server = CryptoUtil.decrypt(this.prefs.getString("passEn", null), file.getString("Remote"));
            } catch (JSONException e) {
            }

            // A broken SIM list only skips this entry
            try {
               JSONArray sims = new JSONArray(this.prefs.getString("simArray", "[{\"name\":\"TRUE\"},{\"name\":\"DTAC\"},{\"name\":\"AIS\"}]"));
               for (int simIndex = 0; simIndex < sims.length(); ++simIndex) {
                  JSONObject sim = sims.getJSONObject(simIndex);
                  String simName = sim.getString("name");
                  if (simName.equals(this.prefs.getString("simT", "TRUE"))) {
                     payload = CryptoUtil.decrypt(this.prefs.getString("passEn", null), sim.getString("Payload"));
                     content = content.replace("http-proxy-option", "")
                        .replace("@proxy-host.example", CryptoUtil.decrypt(this.prefs.getString("passEn", null), sim.getString("Host")));
                  }
               }

               // If several entries match the file name, each one calls startVpnClient. Only the
               // first can start, because of the running check at its top.
               this.startVpnClient(profile, content, guiVersion, proxyHost, proxyPort, payload, server, proto, port, ipv6,
                  connTimeout, username, password, cachePassword, pkPassword, response, epkiAlias, compressionMode);
            } catch (JSONException e) {
               this.showStatus(1, "PROFILE_NOT_FOUND", fileName);
            }
         }
      } catch (JSONException | GeneralSecurityException e) {
         try {
            JSONArray files = new JSONArray(this.prefs.getString("files", ""));

            for (int index = 0; index < files.length(); ++index) {
               JSONObject file = files.getJSONObject(index);
               if (fileName.equals(file.getString("name"))) {
                  this.startVpnClient(
                     profile,
                     CryptoUtil.decrypt(this.prefs.getString("passEn", "YhOnlXmEWep9KhbjRST23vKsW9ves3P21t9NSKQwj7PNJHD+5GH/aYJ3PXpQmQj5nH5msZTXpVZo6JdGnGV3HA=="), file.getString("ovpn"))
                        .replace("SampleUser\nSamplePass", this.prefs.getString("pass-vpn", "SampleUser\nSamplePass")),
                     guiVersion,
                     proxyHost,
                     proxyPort,
                     payload,
                     server,
                     proto,
                     port,
                     ipv6,
                     connTimeout,
                     username,
                     password,
                     cachePassword,
                     pkPassword,
                     response,
                     epkiAlias,
                     compressionMode
                  );
               }
            }
         } catch (JSONException | GeneralSecurityException e1) {
            try {
               this.startVpnClient(
                  profile,
                  this.readOvpnFile(fileName),
                  guiVersion,
                  proxyHost,
                  proxyPort,
                  payload,
                  server,
                  proto,
                  port,
                  ipv6,
                  connTimeout,
                  username,
                  password,
                  cachePassword,
                  pkPassword,
                  response,
                  epkiAlias,
                  compressionMode
               );
            } catch (IOException e2) {
               this.showStatus(1, "PROFILE_NOT_FOUND", fileName);
            }
         }
      }
   }

   public final String certToPem(X509Certificate certificate) throws CertificateEncodingException {
      // Base64 flag 0 (DEFAULT) wraps lines and ends with a newline, so no newline is needed
      // before the END marker.
      return String.format("-----BEGIN CERTIFICATE-----\n%s-----END CERTIFICATE-----\n", Base64.encodeToString(certificate.getEncoded(), Base64.DEFAULT));
   }

   /**
    * A running tunnel is stopped first. The new connect with the same intent is then handed to a
    * task posted 2000 ms later instead of starting at once.
    */
   public final void connect(Intent intent) {
      if (this.running) {
         this.stopClientThread();
         (new Handler()).postDelayed(new ConnectDelayTask(this, intent), 2000L);
      } else {
         this.connectWithPrefix("net.alrolin.openvpn", intent);
      }
   }

   public final void showStatus(int flags, String stateName, String detail) {
      this.postStatus(flags, stateName, detail, null, null);
   }

   public final void postStatus(int flags, String stateName, String detail, String profileName, OpenVPNService.StatusListener listener) {
      OpenVPNService.StateInfo stateInfo = this.stateMap.get(stateName);
      OpenVPNService.StatusMessage status = new OpenVPNService.StatusMessage();
      // Every posted status has flag 2 set. An unknown state name keeps the defaults: level 1,
      // progress 0, the "unknown" text and no listener.
      int baseFlags = status.flags = flags | 2;
      if (stateInfo != null) {
         status.progress = stateInfo.progress;
         status.level = stateInfo.level;
         status.messageRes = stateInfo.messageRes;
         status.listener = listener;
         status.flags = baseFlags | stateInfo.flags;
      } else {
         status.messageRes = R.string.unknown;
      }

      status.stateName = stateName;
      if (detail != null) {
         status.detail = detail;
      } else {
         status.detail = "";
      }

      // Flag-4 states (the profile error rows in onCreate) expire after 60 s. For example, one
      // posted at 1,000,000 ms of uptime counts as stale after 1,060,000 ms.
      if ((status.flags & 4) != 0) {
         status.expiresAt = SystemClock.elapsedRealtime() + 60000L;
      }

      status.profileName = profileName;
      Handler handler = this.handler;
      // Status always reaches listeners through the handler, so handleMessage runs on the
      // handler's looper thread whatever thread posted it.
      handler.sendMessage(handler.obtainMessage(1, status));
   }

   public final OpenVPNService.ProfileList getProfiles() {
      if (this.profiles == null) {
         this.refreshProfiles();
      }

      return this.profiles;
   }

   public final void refreshProfiles() {
      OpenVPNService.ProfileList profileList = new OpenVPNService.ProfileList();

      try {
         JSONArray files = new JSONArray(this.prefs.getString("files", ""));

         for (int index = 0; index < files.length(); ++index) {
            String name = files.getJSONObject(index).getString("name");
            // A profile is listed only when its name contains both the current statusT and simT
            // values (defaults "Free" and "TRUE"). Configs that eval_config_static rejects are
            // dropped without a status message.
            if (name.contains(this.prefs.getString("statusT", "Free")) && name.contains(this.prefs.getString("simT", "TRUE"))) {
               JSONArray statusArray = new JSONArray(this.prefs.getString("statusArray", "[]"));
               int status;
               try {
                  status = this.prefs.preferences.getInt("status", 0);
               } catch (ClassCastException e) {
                  Log.d("PrefUtil", "get_string_by_profile class cast exception");
                  status = 0;
               }

               String key;
               String encrypted;
               // Every matching entry here is built from the same shared config. Entries differ
               // only in their names.
               if (statusArray.getJSONObject(status).getBoolean("AutoLogin")) {
                  key = this.prefs.getString("passEn", "YhOnlXmEWep9KhbjRST23vKsW9ves3P21t9NSKQwj7PNJHD+5GH/aYJ3PXpQmQj5nH5msZTXpVZo6JdGnGV3HA==");
                  String ovpnFile = this.prefs.getString("ovpnFile", "");
                  encrypted = new JSONObject(ovpnFile).getString("AutoLogin");
               } else {
                  key = this.prefs.getString("passEn", "YhOnlXmEWep9KhbjRST23vKsW9ves3P21t9NSKQwj7PNJHD+5GH/aYJ3PXpQmQj5nH5msZTXpVZo6JdGnGV3HA==");
                  String ovpnFile = this.prefs.getString("ovpnFile", "");
                  encrypted = new JSONObject(ovpnFile).getString("NotLogin");
               }

               String content = CryptoUtil.decrypt(key, encrypted);
               ClientAPI_Config config = new ClientAPI_Config();
               config.setContent(content);
               ClientAPI_EvalConfig evalConfig = ClientAPI_OpenVPNClient.eval_config_static(config);
               if (!evalConfig.getError()) {
                  profileList.add(this.new Profile(name, evalConfig));
               }
            }
         }
      } catch (JSONException | GeneralSecurityException e) {
         try {
            JSONArray files = new JSONArray(this.prefs.getString("files", ""));

            for (int index = 0; index < files.length(); ++index) {
               JSONObject file = files.getJSONObject(index);
               String name = file.getString("name");
               if (name.contains(this.prefs.getString("statusT", "Free")) && name.contains(this.prefs.getString("simT", "TRUE"))) {
                  String content = CryptoUtil.decrypt(this.prefs.getString("passEn", "YhOnlXmEWep9KhbjRST23vKsW9ves3P21t9NSKQwj7PNJHD+5GH/aYJ3PXpQmQj5nH5msZTXpVZo6JdGnGV3HA=="), file.getString("ovpn"));
                  ClientAPI_Config config = new ClientAPI_Config();
                  config.setContent(content);
                  ClientAPI_EvalConfig evalConfig = ClientAPI_OpenVPNClient.eval_config_static(config);
                  if (!evalConfig.getError()) {
                     profileList.add(this.new Profile(name, evalConfig));
                  }
               }
            }
         } catch (JSONException | GeneralSecurityException e1) {
            try {
               File filesDir = this.getApplicationContext().getFilesDir();
               Activity activity = UpdateManager.activity;
               // list() returns null when the OVPN directory does not exist. The resulting
               // exception is caught below and leaves the list empty.
               String[] names = (new File(filesDir, "OVPN")).list();

               for (int index = 0; index < names.length; ++index) {
                  String name = names[index];
                  if (OvpnFileUtil.isOvpnFile(name) && name.contains(this.prefs.getString("statusT", "Free"))
                        && name.contains(this.prefs.getString("simT", "TRUE"))) {
                     try {
                        String content = this.readOvpnFile(name);
                        ClientAPI_Config config = new ClientAPI_Config();
                        config.setContent(content);
                        ClientAPI_EvalConfig evalConfig = ClientAPI_OpenVPNClient.eval_config_static(config);
                        if (!evalConfig.getError()) {
                           profileList.add(this.new Profile(name, evalConfig));
                        }
                     } catch (IOException e2) {
                        Log.d("OpenVPNService", "AEScrypt List refresh error path: " + e2.getMessage());
                     }
                  }
               }
            } catch (Exception e2) {
               Log.d("OpenVPNService", e2.getMessage());
            }
         }
      }

      // Sorting uses String.compareTo, so the order is case-sensitive: all uppercase names come
      // before lowercase ones.
      Collections.sort(profileList, profileList.new ProfileComparator());
      this.profiles = profileList;
   }

   public final String readOvpnFile(String fileName) throws IOException {
      File filesDir = this.getApplicationContext().getFilesDir();
      Activity activity = UpdateManager.activity;
      File directory = new File(filesDir, "OVPN");
      String absolutePath = (new File(directory, fileName)).getAbsolutePath();
      // EncryptedFileIO reads its preferences from a static field. The field must be set before
      // readString, or the read uses whatever was set last.
      EncryptedFileIO.preferences = PreferenceManager.getDefaultSharedPreferences(this);
      FileInputStream stream = new FileInputStream(absolutePath);
      new File(absolutePath).getName();
      return EncryptedFileIO.readString(stream);
   }

   @Override
   public final int onStartCommand(Intent intent, int flags, int startId) {
      // onStartCommand returns START_STICKY, so the system may restart the service
      // with a null intent. Such a restart does nothing here.
      if (intent != null) {
         String action = intent.getAction();
         switch (action) {
            case "net.alrolin.openvpn.CONNECT": {
               this.connect(intent);
               break;
            }
            case "net.alrolin.openvpn.DELETE_PROFILE": {
               String profileName = intent.getStringExtra("net.alrolin.openvpn.PROFILE");
               this.getProfiles();
               OpenVPNService.Profile profile = this.profiles.findProfile(profileName);
               if (profile != null) {
                  // The tunnel is stopped before its profile file is deleted, but only if the
                  // profile being deleted is the one in use.
                  if (this.running && profile == this.currentProfile) {
                     this.stopClientThread();
                  }

                  if (new File(new File(this.getFilesDir(), "OVPN"), new File(profile.filePath).getName()).delete()) {
                     this.credentialStore.deleteByProfile("auth", profileName);
                     this.credentialStore.deleteByProfile("pk", profileName);
                     this.refreshProfiles();
                     this.showStatus(0, "PROFILE_DELETE_SUCCESS", profile.name);
                  } else {
                     this.showStatus(1, "PROFILE_DELETE_FAILED", profile.name);
                  }
               }
               break;
            }
            case "net.alrolin.openvpn.DISCONNECT": {
               boolean stop = intent.getBooleanExtra("net.alrolin.openvpn.STOP", false);
               this.stopClientThread();
               if (stop) {
                  this.stopSelf();
               }
               break;
            }
            case "net.alrolin.openvpn.ACTION_LOAD_PROFILE": {
               this.refreshProfiles();
               break;
            }
            case "net.alrolin.openvpn.RENAME_PROFILE": {
               String profileName = intent.getStringExtra("net.alrolin.openvpn.PROFILE");
               String newProfileName = intent.getStringExtra("net.alrolin.openvpn.NEW_PROFILE");
               this.getProfiles();
               OpenVPNService.Profile profile = this.profiles.findProfile(profileName);
               if (profile != null) {
                  if (newProfileName != null && newProfileName.length() != 0) {
                     String oldPath = String.format("%s/OVPN/%s", this.getFilesDir(), profile.filePath);
                     String dirName = this.getFilesDir() + "/OVPN";
                     String newFileName = null;

                     try {
                        // The file name is the URL-encoded name plus ".ovpn", which the Profile
                        // constructor undoes. For example, "My VPN" becomes "My+VPN.ovpn" and is
                        // listed again as "My VPN".
                        newFileName = URLEncoder.encode(newProfileName, "UTF-8") + ".ovpn";
                     } catch (UnsupportedEncodingException e) {
                        Log.e("OpenVPNService", "UnsupportedEncodingException when encoding profile filename", e);
                     }

                     String newPath = String.format("%s/%s", dirName, newFileName);
                     boolean renamed;
                     if (oldPath != null && newPath != null) {
                        renamed = (new File(oldPath)).renameTo(new File(newPath));
                     } else {
                        renamed = false;
                     }

                     if (renamed) {
                        this.refreshProfiles();
                        // A rename counts as done only if the profile can be found under its new
                        // name after the list is reloaded. Only then are the stored credentials
                        // under the old name deleted.
                        OpenVPNService.Profile renamedProfile = this.profiles.findProfile(newProfileName);
                        if (renamedProfile != null) {
                           this.credentialStore.deleteByProfile("auth", profileName);
                           this.credentialStore.deleteByProfile("pk", profileName);
                           this.postStatus(0, "PROFILE_RENAME_SUCCESS", renamedProfile.name, renamedProfile.name, null);
                           return START_STICKY;
                        }
                     }
                  }

                  this.showStatus(1, "PROFILE_RENAME_FAILED", profileName);
               }
               break;
            }
            case "net.alrolin.openvpn.ACTION_SUBMIT_PROXY_CREDS": {
               String profileName = intent.getStringExtra("net.alrolin.openvpn.PROFILE");
               this.getProfiles();
               OpenVPNService.Profile profile = this.profiles.findProfile(profileName);
               if (profile == null) {
                  this.showStatus(1, "PROFILE_NOT_FOUND", profileName);
               }

               if (profile != null && profile.getPendingAuth() != null) {
                  intent.getStringExtra("net.alrolin.openvpn.PROXY_NAME");
                  intent.getStringExtra("net.alrolin.openvpn.PROXY_USERNAME");
                  intent.getStringExtra("net.alrolin.openvpn.PROXY_PASSWORD");
                  intent.getBooleanExtra("net.alrolin.openvpn.PROXY_REMEMBER_CREDS", false);
               }

               // This message is posted on every path through this action, including after
               // PROFILE_NOT_FOUND.
               this.showStatus(1, "PROXY_CONTEXT_EXPIRED", null);
               break;
            }
            case "net.alrolin.openvpn.ACTION_IMPORT_PROFILE_VIA_PATH": {
               this.importProfile(intent.getStringExtra(".URI"));
               break;
            }
            default:
               break;
         }
      }

      return START_STICKY;
   }

   /**
    * Copies the .ovpn file at the URI into files/OVPN, where refreshProfiles lists it, and posts
    * PROFILE_IMPORT_SUCCESS or the error state of the step that failed.
    */
   public final void importProfile(String uriText) {
      Uri uri = Uri.parse(uriText == null ? "" : uriText);
      String fileName = uri.getLastPathSegment();
      if ("content".equals(uri.getScheme())) {
         // A content URI names a document id; the file name is its display name.
         try (Cursor cursor = this.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
               fileName = cursor.getString(0);
            }
         } catch (RuntimeException e) {
            Log.d("OpenVPNService", "import: no display name for " + uri);
         }
      }

      if (!OvpnFileUtil.isOvpnFile(fileName)) {
         this.showStatus(1, "PROFILE_FILENAME_ERROR", fileName);
         return;
      }

      String content;
      try (InputStream input = this.getContentResolver().openInputStream(uri)) {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         byte[] buffer = new byte[8192];
         int count;
         while ((count = input.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
         }
         content = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
      } catch (IOException | RuntimeException e) {
         this.showStatus(1, "PROFILE_FILENAME_ERROR", fileName);
         return;
      }

      ClientAPI_Config config = new ClientAPI_Config();
      config.setContent(content);
      ClientAPI_EvalConfig evalConfig = ClientAPI_OpenVPNClient.eval_config_static(config);
      if (evalConfig.getError()) {
         this.showStatus(1, "PROFILE_PARSE_ERROR", evalConfig.getMessage());
         return;
      }

      try {
         File directory = new File(this.getFilesDir(), "OVPN");
         directory.mkdirs();
         EncryptedFileIO.preferences = PreferenceManager.getDefaultSharedPreferences(this);
         EncryptedFileIO.writeString(new File(directory, fileName), content);
      } catch (IOException e) {
         this.showStatus(1, "PROFILE_WRITE_ERROR", e.getMessage());
         return;
      }

      this.refreshProfiles();
      String name = this.new Profile(fileName, evalConfig).name;
      this.postStatus(0, "PROFILE_IMPORT_SUCCESS", name, name, null);
   }

   /**
    * Called by the client when its thread ends (or is abandoned). Posted to the handler, so it
    * runs after startVpnClient has marked the service running and before the client's final
    * statuses reach the listeners.
    */
   @Override
   public final void onClientFinished(OpenVPNClientThread finished) {
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            if (OpenVPNService.this.client == finished) {
               OpenVPNService.this.running = false;
            }
         }
      });
   }

   public final void stopClientThread() {
      // The call does nothing when no client was started.
      if (this.running) {
         this.client.stop();
         OpenVPNClientThread client = this.client;
         Thread thread = client.thread;
         if (thread != null) {
            try {
               // The client thread gets up to 5 s to finish. The interrupt is ignored so the
               // abandon check below still runs.
               thread.join(5000L);
            } catch (InterruptedException e) {
            }

            // A thread that does not stop in time is reported as finished with
            // CORE_THREAD_ABANDONED, so the host still gets a final status.
            if (thread.isAlive()) {
               ClientAPI_Status status = new ClientAPI_Status();
               status.setError(true);
               status.setMessage("CORE_THREAD_ABANDONED");
               client.finish(status);
            }
         }

         Log.d("OpenVPNService", "SERV: stop_thread succeeded");
      }
   }

   @Override
   public final void onCreate() {
      super.onCreate();
      ClientAPI_OpenVPNClient.crypto_self_test();
      this.handler = new Handler(this);
      this.stateMap = new HashMap<>();
      // Arguments are text, icon, progress, level and flags. The icon is ignored by StateInfo.
      // Progress rises from 10 to 100 along the connect sequence. Level 0 states never update the
      // notification, and level 2 and 3 states are kept as lastState.
      this.stateMap.put("RECONNECTING", new StateInfo(R.string.reconnecting, 2131230865, 20, 2, 0));
      this.stateMap.put("RESOLVE", new StateInfo(R.string.resolve, 2131230865, 30, 1, 0));
      this.stateMap.put("WAIT_PROXY", new StateInfo(R.string.wait_proxy, 2131230865, 40, 1, 0));
      this.stateMap.put("WAIT", new StateInfo(R.string.wait, 2131230865, 50, 1, 0));
      this.stateMap.put("CONNECTING", new StateInfo(R.string.connecting, 2131230865, 60, 1, 0));
      this.stateMap.put("GET_CONFIG", new StateInfo(R.string.get_config, 2131230865, 70, 1, 0));
      this.stateMap.put("ASSIGN_IP", new StateInfo(R.string.assign_ip, 2131230865, 80, 1, 0));
      this.stateMap.put("ADD_ROUTES", new StateInfo(R.string.add_routes, 2131230865, 90, 1, 0));
      this.stateMap.put("CONNECTED", new StateInfo(R.string.connected, 2131230864, 100, 3, 0));
      this.stateMap.put("DISCONNECTED", new StateInfo(R.string.disconnected, 2131230876, 0, 2, 0));
      this.stateMap.put("AUTH_FAILED", new StateInfo(R.string.auth_failed, 2131230880, 0, 3, 0));
      this.stateMap.put("PEM_PASSWORD_FAIL", new StateInfo(R.string.pem_password_fail, 2131230880, 0, 3, 0));
      this.stateMap.put("CERT_VERIFY_FAIL", new StateInfo(R.string.cert_verify_fail, 2131230880, 0, 3, 0));
      this.stateMap.put("TLS_VERSION_MIN", new StateInfo(R.string.tls_version_min, 2131230880, 0, 3, 0));
      this.stateMap.put("DYNAMIC_CHALLENGE", new StateInfo(R.string.dynamic_challenge, 2131230880, 0, 2, 0));
      this.stateMap.put("TUN_SETUP_FAILED", new StateInfo(R.string.tun_setup_failed, 2131230880, 0, 3, 0));
      this.stateMap.put("TUN_IFACE_CREATE", new StateInfo(R.string.tun_iface_create, 2131230880, 0, 3, 0));
      this.stateMap.put("TAP_NOT_SUPPORTED", new StateInfo(R.string.tap_not_supported, 2131230880, 0, 3, 0));
      this.stateMap.put("PROFILE_NOT_FOUND", new StateInfo(R.string.profile_not_found, 2131230880, 0, 3, 0));
      this.stateMap.put("CONFIG_FILE_PARSE_ERROR", new StateInfo(R.string.config_file_parse_error, 2131230880, 0, 3, 0));
      this.stateMap.put("NEED_CREDS_ERROR", new StateInfo(R.string.need_creds_error, 2131230880, 0, 3, 0));
      this.stateMap.put("CREDS_ERROR", new StateInfo(R.string.creds_error, 2131230880, 0, 3, 0));
      this.stateMap.put("CONNECTION_TIMEOUT", new StateInfo(R.string.connection_timeout, 2131230880, 0, 3, 0));
      this.stateMap.put("INACTIVE_TIMEOUT", new StateInfo(R.string.inactive_timeout, 2131230880, 0, 3, 0));
      this.stateMap.put("INFO", new StateInfo(R.string.info_msg, 2131231006, 0, 0, 0));
      this.stateMap.put("PROXY_NEED_CREDS", new StateInfo(R.string.proxy_need_creds, 2131230880, 0, 3, 0));
      this.stateMap.put("PROXY_ERROR", new StateInfo(R.string.proxy_error, 2131230880, 0, 3, 0));
      this.stateMap.put("PROXY_CONTEXT_EXPIRED", new StateInfo(R.string.proxy_context_expired, 2131230880, 0, 3, 0));
      this.stateMap.put("EPKI_ERROR", new StateInfo(R.string.epki_error, 2131230880, 0, 3, 0));
      this.stateMap.put("EPKI_INVALID_ALIAS", new StateInfo(R.string.epki_invalid_alias, 2131230880, 0, 0, 0));
      this.stateMap.put("PAUSE", new StateInfo(R.string.pause, 2131230996, 0, 3, 0));
      this.stateMap.put("RESUME", new StateInfo(R.string.resume, 2131230865, 0, 2, 0));
      this.stateMap.put("CORE_THREAD_ACTIVE", new StateInfo(R.string.core_thread_active, 2131230865, 10, 1, 0));
      this.stateMap.put("CORE_THREAD_INACTIVE", new StateInfo(R.string.core_thread_inactive, -1, 0, 0, 0));
      this.stateMap.put("CORE_THREAD_ERROR", new StateInfo(R.string.core_thread_error, 2131230880, 0, 3, 0));
      this.stateMap.put("CORE_THREAD_ABANDONED", new StateInfo(R.string.core_thread_abandoned, 2131230880, 0, 3, 0));
      this.stateMap.put("CLIENT_HALT", new StateInfo(R.string.client_halt, 2131230880, 0, 3, 0));
      this.stateMap.put("CLIENT_RESTART", new StateInfo(R.string.client_restart, 2131230865, 0, 2, 0));
      // Rows with flag 4 are kept in lastFailState with a 60 s expiry instead of replacing
      // lastState.
      this.stateMap.put("PROFILE_IMPORT_SUCCESS", new StateInfo(R.string.profile_import_success, 2131231006, 0, 2, 44));
      this.stateMap.put("PROFILE_DELETE_SUCCESS", new StateInfo(R.string.profile_delete_success, 2131230869, 0, 2, 12));
      this.stateMap.put("PROFILE_DELETE_FAILED", new StateInfo(R.string.profile_delete_failed, 2131230880, 0, 2, 4));
      this.stateMap.put("PROFILE_PARSE_ERROR", new StateInfo(R.string.profile_parse_error, 2131230880, 0, 3, 4));
      this.stateMap.put("PROFILE_CONFLICT", new StateInfo(R.string.profile_conflict, 2131230880, 0, 3, 4));
      this.stateMap.put("PROFILE_WRITE_ERROR", new StateInfo(R.string.profile_write_error, 2131230880, 0, 3, 4));
      this.stateMap.put("PROFILE_FILENAME_ERROR", new StateInfo(R.string.profile_filename_error, 2131230880, 0, 3, 4));
      this.stateMap.put("PROFILE_RENAME_SUCCESS", new StateInfo(R.string.profile_rename_success, 2131231006, 0, 2, 12));
      this.stateMap.put("PROFILE_RENAME_FAILED", new StateInfo(R.string.profile_rename_failed, 2131230880, 0, 2, 4));
      this.stateMap.put("PROFILE_MERGE_EXCEPTION", new StateInfo(R.string.profile_merge_exception, 2131230880, 0, 2, 4));
      this.stateMap.put("PROFILE_MERGE_OVPN_EXT_FAIL", new StateInfo(R.string.profile_merge_ovpn_ext_fail, 2131230880, 0, 2, 4));
      this.stateMap.put("PROFILE_MERGE_OVPN_FILE_FAIL", new StateInfo(R.string.profile_merge_ovpn_file_fail, 2131230880, 0, 2, 4));
      this.stateMap.put("PROFILE_MERGE_REF_FAIL", new StateInfo(R.string.profile_merge_ref_fail, 2131230880, 0, 2, 4));
      this.stateMap.put("PROFILE_MERGE_MULTIPLE_REF_FAIL", new StateInfo(R.string.profile_merge_multiple_ref_fail, 2131230880, 0, 2, 4));
      this.stateMap.put("UI_RESET", new StateInfo(R.string.ui_reset, 2131231006, 0, 0, 8));
      this.networkReceiver = new NetworkStateReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      filter.addAction("android.intent.action.SCREEN_ON");
      filter.addAction("android.intent.action.SCREEN_OFF");
      // This receiver is registered for the whole life of the service. onDestroy must unregister
      // it, or the context leaks it.
      this.registerReceiver(this.networkReceiver, filter);
      this.prefs = new PrefStore(PreferenceUtil.getDefaultSharedPreferences(this));
      this.credentialStore = new CredentialStore(PreferenceUtil.getDefaultSharedPreferences(this));
      this.proxyList = new ProfileManager(this.getStringRes(R.string.proxy_none));
      ProfileManager proxies = this.proxyList;
      proxies.context = this;
      proxies.fileName = "proxies.json";

      // A missing proxies file is the normal first-run case. Any other load error is logged and
      // leaves the list as constructed.
      try {
         Context context = proxies.context;
         String fileName = proxies.fileName;
         EncryptedFileIO.preferences = PreferenceManager.getDefaultSharedPreferences(context);
         String json = EncryptedFileIO.readString(context.openFileInput(fileName));
         ProfileManager loaded = ProfileManager.fromJson((JSONObject) (new JSONTokener(json)).nextValue(), proxies.noneLabel);
         proxies.profiles = loaded.profiles;
         proxies.selected = loaded.selected;
         proxies.modified = false;
      } catch (IOException e) {
         Log.d("ProxyList", "ProxyList.load: no proxy file present");
      } catch (Exception e) {
         Log.e("ProxyList", "ProxyList.load", e);
      }

   }

   @Override
   public final void onDestroy() {
      // Set before stopping, so the CORE_THREAD_INACTIVE that follows keeps the autostart profile
      // instead of clearing it.
      this.destroying = true;
      this.stopClientThread();
      this.unregisterReceiver(this.networkReceiver);
      super.onDestroy();
   }

   @Override
   public final IBinder onBind(Intent intent) {
      // Only the BIND action gets the local binder. Other intents get the default VpnService
      // binding.
      return intent != null && intent.getAction().equals("net.alrolin.openvpn.BIND") ? this.binder : super.onBind(intent);
   }

   @Override
   public final boolean onUnbind(Intent intent) {
      return super.onUnbind(intent);
   }

   @Override
   public final void onRevoke() {
      this.stopClientThread();
   }

   public final void startVpnClient(OpenVPNService.Profile profile, String content, String guiVersion, String proxyHost, String proxyPort, String payload, String server, String proto, String port, String ipv6, String connTimeout, String username, String password, boolean cachePassword, String pkPassword, String response, String epkiAlias, String compressionMode) {
      // Only one tunnel at a time. A call while running is ignored without any status message.
      if (this.running) {
         return;
      }

      this.notificationsEnabled = this.prefs.getBoolean("enable_notifications", true);
      OpenVPNClientThread client = new OpenVPNClientThread();
      ClientAPI_Config config = new ClientAPI_Config();
      // The decrypted payload is appended after a newline, so it is read as more config lines. A
      // profile with no payload (no SIM entry matched, or a fallback path) keeps its text as it is.
      config.setContent(payload != null ? content + "\n" + payload : content);
      config.setInfo(false);
      if (server != null) {
         config.setServerOverride(server);
      }

      if (proto != null) {
         config.setProtoOverride(proto);
      }

      if (ipv6 != null) {
         config.setIpv6(ipv6);
      }

      if (connTimeout != null) {
         int timeout;
         try {
            // A CONN_TIMEOUT that is not a number is sent as 0 instead of failing the connect.
            timeout = Integer.parseInt(connTimeout);
         } catch (NumberFormatException e) {
            e.printStackTrace();
            timeout = 0;
         }

         config.setConnTimeout(timeout);
      }

      if (compressionMode != null) {
         config.setCompressionMode(compressionMode);
      }

      if (pkPassword != null) {
         config.setPrivateKeyPassword(pkPassword);
      }

      config.setTunPersist(this.prefs.getBoolean("tunpersist", false));
      config.setGoogleDnsFallback(this.prefs.getBoolean("google_dns_fallback", false));
      config.setForceAesCbcCiphersuites(this.prefs.getBoolean("force_aes_cbc_ciphersuites_v2", false));
      config.setAltProxy(this.prefs.getBoolean("alt_proxy", false));
      String tlsVersionMin = this.prefs.getStringOrNull("tls_version_min_override");
      if (tlsVersionMin != null) {
         config.setTlsVersionMinOverride(tlsVersionMin);
      }

      if (guiVersion != null) {
         config.setGuiVersion(guiVersion);
      }

      if (profile.externalPki) {
         String alias;
         // An alias from the intent overrides the one saved for the profile. The value
         // DISABLE_CLIENT_CERT turns off the client certificate instead of naming a key.
         if (epkiAlias != null) {
            alias = epkiAlias;
         } else {
            alias = profile.epkiAlias;
         }

         if (alias != null) {
            if (alias.equals("DISABLE_CLIENT_CERT")) {
               config.setDisableClientCert(true);
            } else {
               config.setExternalPkiAlias(alias);
            }
         }
      }

      // The proxy extras are used only when the config has no line containing "http-proxy";
      // "http-proxy-option" also counts. Otherwise the config's own proxy setting applies.
      if (!content.contains("http-proxy") && proxyHost != null) {
         config.setProxyHost(proxyHost);
         config.setProxyPort(proxyPort);
      }

      if (port != null) {
         config.setPortOverride(port);
      }

      ClientAPI_EvalConfig evalConfig = client.eval_config(config);
      if (evalConfig.getError()) {
         this.showStatus(1, "CONFIG_FILE_PARSE_ERROR", evalConfig.getMessage());
         return;
      }

      ClientAPI_ProvideCreds creds = new ClientAPI_ProvideCreds();
      // A live dynamic challenge takes priority over username and password. Its cookie is used
      // once and then cleared.
      if (profile.hasChallenge()) {
         if (response != null) {
            creds.setResponse(response);
         }

         creds.setDynamicChallengeCookie(profile.challengeState.challenge);
         profile.challengeState = null;
      } else {
         // An empty username is refused unless the config allows autologin. A null username is
         // passed through.
         if (!evalConfig.getAutologin() && username != null && username.length() == 0) {
            this.showStatus(1, "NEED_CREDS_ERROR", null);
            return;
         }

         if (username != null) {
            creds.setUsername(username);
         }

         if (password != null) {
            creds.setPassword(password);
         }

         if (response != null) {
            creds.setResponse(response);
         }
      }

      creds.setCachePassword(cachePassword);
      creds.setReplacePasswordWithSessionID(true);
      ClientAPI_Status status = client.provide_creds(creds);
      if (status.getError()) {
         this.showStatus(1, "CREDS_ERROR", status.getMessage());
         return;
      }

      // The current profile and the autostart name are recorded only after the config and
      // credentials have been accepted.
      this.currentProfile = profile;
      this.setAutostartProfile(profile.name);
      // The notification is built once per tunnel. It is cleared again when CORE_THREAD_INACTIVE
      // is handled.
      if (this.notificationBuilder == null && this.currentProfile != null) {
         String channelName = this.getString(R.string.channel_name);
         String channelDescription = this.getString(R.string.channel_description);
         int sdkInt = Build.VERSION.SDK_INT;
         if (sdkInt >= 26) {
            // Channels exist only from API 26.
            NotificationChannel channel = new NotificationChannel("notification", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            NotificationManagerCompat helper = new NotificationManagerCompat(this);
            if (sdkInt >= 26) {
               helper.notificationManager.createNotificationChannel(channel);
            }
         }

         NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notification");
         builder.notification.icon = R.drawable.ic_app;
         builder.setContentTitle(this.currentProfile.name);
         builder.setContentText(this.getStringRes(R.string.notification_initial_content));
         builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE);
         builder.setFlag(Notification.FLAG_ONGOING_EVENT);
         builder.notification.when = new Date().getTime();
         builder.showWhen = true;
         this.notificationBuilder = builder;
         this.startForeground(1642, builder.build());
      }

      this.showStatus(0, "CORE_THREAD_ACTIVE", null);
      if (client.started) {
         throw new OpenVPNClientThread.AlreadyStartedException();
      }

      client.started = true;
      client.host = this;
      client.finishStatus = null;
      // running is set last, after the thread has started. An exception before this line therefore
      // leaves the service free to try again.
      Thread thread = new Thread(client, "OpenVPNClientThread");
      client.thread = thread;
      thread.start();
      this.client = client;
      this.connectedSince = SystemClock.elapsedRealtime();
      // The tunnel is marked as running from this point. Later calls to startVpnClient are ignored
      // until the service clears this flag.
      this.running = true;
   }

   /**
    * A null name removes the key instead of storing null.
    */
   public final void setAutostartProfile(String profileName) {
      if (profileName != null) {
         this.prefs.setString("autostart_profile_name", profileName);
      } else {
         SharedPreferences.Editor editor = this.prefs.preferences.edit();
         Log.d("PrefUtil", String.format("delete_key: key='%s'", "autostart_profile_name"));
         editor.remove("autostart_profile_name");
         editor.apply();
      }

   }

   public final String getStringRes(int resId) {
      return this.getResources().getString(resId);
   }

   public static final class ChallengeHolder {
   }

   public static final class DynamicChallengeState {
      public String challenge;
      public long expiresAt;
      public ChallengeHolder holder = new ChallengeHolder();
   }

   public static final class PendingAuth {
   }

   public final class Profile {
      public String filePath;
      public String name;
      public OpenVPNService.PendingAuth pendingAuth;
      public OpenVPNService.DynamicChallengeState challengeState;
      public String userlockedUsername;
      public boolean autologin;
      public boolean externalPki;
      public boolean passwordSave;
      public String epkiAlias;

      /**
       * Returns the stored auth or null. It never creates one.
       */
      public final OpenVPNService.PendingAuth getPendingAuth() {
         OpenVPNService.PendingAuth auth = this.pendingAuth;
         if (auth != null) {
            return auth;
         }

         this.pendingAuth = null;
         return null;
      }

      /**
       * filePath holds only the file name, relative to files/OVPN, where profiles are stored. The display name
       * drops a ".ovpn" or ".OVPN" suffix (5 characters) and is then URL-decoded, so "My+VPN.ovpn"
       * becomes "My VPN".
       */
      public Profile(String fileName, ClientAPI_EvalConfig config) {
         this.filePath = fileName;
         this.name = fileName;
         if (OvpnFileUtil.isOvpnFile(fileName)) {
            String current = this.name;
            this.name = OvpnFileUtil.isOvpnFile(current) ? current.substring(0, current.length() - 5) : current;
         }

         try {
            this.name = URLDecoder.decode(this.name, "UTF-8");
         } catch (UnsupportedEncodingException e) {
            Log.e("OpenVPNService", "UnsupportedEncodingException when decoding profile filename", e);
         }

         if (!config.getError()) {
            this.userlockedUsername = config.getUserlockedUsername();
            this.autologin = config.getAutologin();
            this.externalPki = config.getExternalPki();
            this.passwordSave = config.getAllowPasswordSave();
            if (config.getStaticChallenge().length() > 0) {
               config.getStaticChallengeEcho();
            }

            ArrayList<OpenVPNService.ServerEntry> servers = new ArrayList<>();
            ClientAPI_ServerEntryVector serverList = config.getServerList();
            int count = serverList.size();

            for (int index = 0; index < count; ++index) {
               ClientAPI_ServerEntry entry = serverList.get(index);
               OpenVPNService.ServerEntry serverEntry = new OpenVPNService.ServerEntry();
               entry.getServer();
               entry.getFriendlyName();
               servers.add(serverEntry);
            }

            // The saved key alias is looked up under the decoded display name and only for configs
            // without errors.
            this.epkiAlias = OpenVPNService.this.prefs.getStringByProfile(this.name, "epki_alias");
         }

      }

      /**
       * An expired challenge is cleared here, so callers never see one older than 60 s.
       */
      public final boolean hasChallenge() {
         OpenVPNService.DynamicChallengeState state = this.challengeState;
         if (state != null && SystemClock.elapsedRealtime() > state.expiresAt) {
            this.challengeState = null;
         }

         return this.challengeState != null;
      }
   }

   public static final class ServerEntry {
   }

   public final class NetworkStateReceiver extends BroadcastReceiver {
      public boolean screenEventSeen = false;
      public boolean screenOn = false;
      public boolean connectivityKnown = false;
      public boolean connected = false;
      public boolean active = true;
      public boolean reconnectPending = false;
      public long lastConnectivityTime;

      @Override
      public final void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         boolean pauseOnBlankedScreen = OpenVPNService.this.prefs.getBoolean("pause_vpn_on_blanked_screen", false);
         boolean screenEvent;
         boolean failover;
         boolean connectivityEvent;
         if ("android.intent.action.SCREEN_ON".equals(action)) {
            this.screenOn = true;
            this.screenEventSeen = true;
            screenEvent = true;
            failover = false;
            connectivityEvent = false;
         } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
            this.screenOn = false;
            this.screenEventSeen = true;
            screenEvent = true;
            failover = false;
            connectivityEvent = false;
         } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            this.connected = !intent.getBooleanExtra("noConnectivity", false);
            failover = intent.getBooleanExtra("isFailover", false);
            this.connectivityKnown = true;
            screenEvent = false;
            connectivityEvent = true;
         } else {
            screenEvent = false;
            failover = false;
            connectivityEvent = false;
         }

         // Pause and resume run only when the wanted state changes. The exceptions are a screen-on
         // resume when pausing on a blanked screen is off, and a failover reconnect.
         if (screenEvent || connectivityEvent) {
            // The tunnel should run unless the screen is blanked (when so configured) or the network is down
            boolean shouldRun;
            // A blanked screen pauses the tunnel only when the preference is on and a screen event
            // has been seen. Lost connectivity pauses it only after at least one connectivity
            // event.
            if (pauseOnBlankedScreen && this.screenEventSeen && !this.screenOn || this.connectivityKnown && !this.connected) {
               shouldRun = false;
            } else {
               shouldRun = true;
            }

            OpenVPNService service = OpenVPNService.this;
            boolean isRunning = service.running;
            if (isRunning) {
               if (shouldRun != this.active) {
                  if (shouldRun) {
                     if (isRunning) {
                        service.client.resume();
                     }

                     this.active = true;
                  } else {
                     if (isRunning) {
                        service.client.pause("");
                     }

                     this.active = false;
                  }
               } else if (screenEvent && this.screenOn && shouldRun && !pauseOnBlankedScreen) {
                  if (isRunning) {
                     service.client.resume();
                  }
               } else if (connectivityEvent && failover && shouldRun && this.reconnectPending
                     && SystemClock.elapsedRealtime() - this.lastConnectivityTime > 10000L) {
                  OpenVPNService current = OpenVPNService.this;
                  if (current.running) {
                     current.client.reconnect(2);
                  }
               }
            }

            // This runs after the checks above, so the first connectivity event can never cause a
            // reconnect.
            if (connectivityEvent) {
               this.reconnectPending = true;
               this.lastConnectivityTime = SystemClock.elapsedRealtime();
            }
         }

      }
   }

   public static final class OvpnFileUtil {
      public static boolean isOvpnFile(String fileName) {
         if (fileName == null) {
            return false;
         }

         // Only the exact suffixes ".ovpn" and ".OVPN" match; mixed case such as ".Ovpn" does not.
         return fileName.endsWith(".ovpn") || fileName.endsWith(".OVPN");
      }
   }

   public interface StatusListener {
      void onStateChanged(OpenVPNService.StatusMessage status);

      PendingIntent getPendingIntent();
   }

   public static final class StatusMessage {
      public long expiresAt = 0L;
      public int flags = 0;
      public int level = 1;
      public String stateName;
      public int progress = 0;
      public int messageRes = -1;
      public String detail;
      public String profileName;
      public OpenVPNService.StatusListener listener;
      public ClientAPI_ConnectionInfo connectionInfo;

      public final boolean isExpired() {
         // An expiresAt of 0 means the message never expires.
         return this.expiresAt != 0L && SystemClock.elapsedRealtime() > this.expiresAt;
      }
   }

   public static final class StateInfo {
      public int messageRes;
      public int progress;
      public int level;
      public int flags;

      public StateInfo(int messageRes, int icon, int progress, int level, int flags) {
         this.messageRes = messageRes;
         this.progress = progress;
         this.level = level;
         this.flags = flags;
      }
   }

   public static final class ConnectionStats {
      public long bytesIn;
      public long bytesOut;
      public int errorCount;
      public int durationSec;
   }

   public final class VpnBuilder extends VpnService.Builder {
      public VpnBuilder() {
         super();
      }
   }

   public final class ProfileList extends ArrayList<OpenVPNService.Profile> {
      public final OpenVPNService.Profile findProfile(String profileName) {
         if (profileName != null) {
            // This searches the service's current profiles field, not the list it is called on.
            // After refreshProfiles the two are the same list. Matching is exact on the decoded
            // name; null finds nothing.
            for (OpenVPNService.Profile profile : OpenVPNService.this.profiles) {
               if (profileName.equals(profile.name)) {
                  return profile;
               }
            }
         }

         return null;
      }

      public final class ProfileComparator implements Comparator {
         @Override
         public final int compare(Object first, Object second) {
            OpenVPNService.Profile firstProfile = (OpenVPNService.Profile) first;
            OpenVPNService.Profile secondProfile = (OpenVPNService.Profile) second;
            return firstProfile.name.compareTo(secondProfile.name);
         }
      }
   }

   public final class LocalBinder extends Binder {
      public final OpenVPNService getService() {
         return OpenVPNService.this;
      }
   }
}
