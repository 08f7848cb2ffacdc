/*
 * Checks a remote config endpoint for a newer config-file version and, when one exists, downloads
 * new VPN profile data into shared preferences. checkForUpdate is the entry point: it stores the
 * activity, host and quiet setting in static fields that every later method reads, so it must run
 * first. A newer version leads to showUpdateDialog and then downloadUpdate. That method moves
 * staged files into the OVPN directory, fetches and stores the profile fields, and hands off to
 * AdWaitTimer, and resumeVpn finishes by reloading profiles. updateRunning keeps runs from
 * overlapping and is cleared on every failure path.
 */
package app.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import a2.RequestQueueHolder;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Objects;

import meow.vpn.plus.R;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import a.AdLoader;

public final class UpdateManager {
    /**
     * True while a check or download is in progress; checkForUpdate will not start a second run
     * while it is set.
     */
    public static Boolean updateRunning = false;
    public static Activity activity;
    public static ProgressDialog progressDialog;
    public static File downloadDir;
    public static File ovpnDir;
    /**
     * Config version read from preferences when a check starts. A value of 0 means no config is
     * stored yet, which forces dialogs to show even in quiet mode. It also serves as the
     * notification ID.
     */
    public static int storedVersion;
    public static NotificationManager notificationManager;
    public static Notification.Builder notificationBuilder;
    /**
     * When true, dialogs are suppressed and the download reports through a notification instead,
     * except when storedVersion is 0.
     */
    public static boolean quiet;
    public static SharedPreferences prefs;
    public static InterstitialAd interstitialAd;
    /**
     * Wait handed to AdWaitTimer after a successful download: 1000 ms in quiet background mode and
     * 5000 ms when the progress dialog is shown.
     */
    public static long delayMs;
    public static VpnHost vpnHost;

    /**
     * resumeVpn casts the stored host to OpenVPNClient, so a non-null host must be of that class
     * or the cast throws ClassCastException.
     */
    public interface VpnHost {
    }

    /**
     * The response listener of the file download; message is the downloaded version, which
     * AdWaitTimer shows in the finished notification.
     */
    public abstract static class Task implements Response.Listener<String> {
        public final String message;

        public Task(String message) {
            this.message = message;
        }
    }

    /**
     * Starts one update check. If a run is already active, it only reports that, and only when not
     * quiet. Otherwise it resets the shared state, shows a spinner when needed, and queues a GET
     * to the config endpoint.
     */
    public static void checkForUpdate(Activity act, VpnHost host, boolean quietSetting) {
        vpnHost = host;
        activity = act;
        if (updateRunning) {
            if (!quietSetting) {
                showResultDialog("ระบบอัพเดทกำลังทำงาน", "กรุณาตรวจสอบอัพเดทใหม่ภายหลัง", true);
            }
        } else {
            quiet = quietSetting;
            downloadDir = new File(act.getFilesDir(), "DowloadFile");
            ovpnDir = new File(act.getFilesDir(), "OVPN");
            prefs = PreferenceManager.getDefaultSharedPreferences(act);
            storedVersion = prefs.getInt("version", 0);
            final ProgressDialog progress = new ProgressDialog(act);
            progress.setMessage("ตรวจสอบการอัพเดท...");
            progress.setCancelable(true);
            // The spinner appears on first run, when no config is stored, or whenever the caller
            // is not quiet; a quiet check with an existing config runs with no visible sign.
            if (storedVersion == 0 || !quietSetting) {
                progress.show();
            }
            int currentVersion;
            try {
                currentVersion = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the request reports versionCode 1.
                currentVersion = 1;
            }

            // The update endpoint is stored encrypted
            String url;
            try {
                // A meow.server system property replaces the endpoint with its /config path;
                // otherwise the stored value is decrypted. If decryption throws, the stored text
                // itself is used unchanged as the URL.
                url = System.getProperty("meow.server") != null ? System.getProperty("meow.server") + "/config" : a1.CryptoUtil.decrypt("password", "YhOnpUfCIpa4VcxiNSC64wYnS0ddk1M67q6RBIDjg5FBBCB+4HN/yTR8ZJcIjSp7gG9ttEBLlWQw3NgXtNC3SW==");
            } catch (GeneralSecurityException e) {
                url = "YhOnpUfCIpa4VcxiNSC64wYnS0ddk1M67q6RBIDjg5FBBCB+4HN/yTR8ZJcIjSp7gG9ttEBLlWQw3NgXtNC3SW==";
            }

            // Set before the request is queued, so a second call that arrives while the request is
            // pending is turned away.
            UpdateManager.updateRunning = true;
            Response.Listener<String> responseListener = response -> {
                if (progress.isShowing()) {
                    progress.dismiss();
                }

                try {
                    // Here the body must decrypt; a decryption failure is handled the same way as
                    // malformed JSON below.
                    final JSONObject jsonObj = new JSONObject(a1.CryptoUtil.decrypt("password", response));

                    try {
                        // The whole online block is stored. The info text is picked by the profile
                        // name with the status and SIM prefixes removed. For example, profile
                        // "Free TRUE Asia" with statusT Free and simT TRUE becomes the key "Asia".
                        final JSONObject data = jsonObj.getJSONObject("online");
                        prefs.edit().putString("vpnonline", data.toString()).apply();

                        final String sim = prefs.getString("simT", "TRUE");
                        final String stat = prefs.getString("statusT", "Free");
                        final String text = prefs.getString("profile", "NO").replace(stat + " ", "").replace(sim + " ", "");
                        // The info banner is updated only for non-VIP users who already have a
                        // config. A missing key only logs.
                        if (!stat.equals("VIP") && storedVersion != 0) {
                            TextView tv = activity.findViewById(R.id.tv_info);
                            if (tv != null) {
                                tv.setText(Html.fromHtml(data.getJSONObject(text).getString("text")));
                            }
                        }
                    } catch (JSONException e) {
                        Log.d("vpnonline", e.getMessage());
                    }

                    int newVersion = jsonObj.getInt("version");
                    String title = jsonObj.getString("title");
                    String message = jsonObj.getString("message");
                    // Compares against the preference as it is now, not storedVersion. On a newer
                    // version updateRunning stays true, because the update dialog or download now
                    // owns the run.
                    if (prefs.getInt("version", 0) < newVersion) {
                        showUpdateDialog(title, message, newVersion);
                    } else if (!quiet) {
                        updateRunning = false;
                        showConfigDialog(prefs.getString("ConfigDelail", null));
                    } else {
                        updateRunning = false;
                    }
                } catch (JSONException | GeneralSecurityException ex) {
                    Exception e = ex;
                    updateRunning = false;
                    // Errors are shown when not quiet or on first run, so a user with no config
                    // always sees why the check failed.
                    if (!quiet || storedVersion == 0) {
                        showResultDialog("ผิดพลาด!", e.toString(), false);
                    }
                }

            };
            // Network failures only log and clear the flag; no dialog is shown even when not
            // quiet.
            Response.ErrorListener errorListener = error -> {
                if (progress.isShowing()) {
                    progress.dismiss();
                }

                UpdateManager.updateRunning = false;
                Log.d("error", error.toString());
            };
            // For example, versionCode 10 and stored version 3 give
            // url?versionCode=10&versionFile=3.
            StringRequest versionReq = new StringRequest(url + "?versionCode=" + currentVersion + "&versionFile=" + UpdateManager.storedVersion, responseListener, errorListener);
            RequestQueueHolder.getInstance(act.getApplicationContext()).add(versionReq);
        }
    }

    /**
     * Offers the update. Later clears updateRunning; Update loads an ad through AdLoader and
     * starts downloadUpdate. With an existing config in quiet mode, the dialog is built but never
     * shown and the download starts at once; on first run it is always shown.
     */
    public static void showUpdateDialog(String title, String message, final int newVersion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.update_dialog, null);
        builder.setView(dialogView);
        // Not cancelable, so the user must press one of the two buttons, and each one either ends
        // the run or starts the download.
        builder.setCancelable(false);
        builder.setNegativeButton("ภายหลัง", (dialog, which) -> updateRunning = false);
        builder.setPositiveButton("อัพเดท", (dialog, which) -> {
            new AdLoader(activity).load(false);
            downloadUpdate(newVersion);
        });
        TextView tv_title = dialogView.findViewById(R.id.title);
        TextView tv_message = dialogView.findViewById(R.id.message);
        tv_title.setText(title);
        tv_message.setText(message);
        AlertDialog alertDialog = builder.create();
        if (storedVersion == 0) {
            alertDialog.show();
        } else if (quiet) {
            downloadUpdate(newVersion);
        } else {
            alertDialog.show();
        }

    }

    /**
     * Downloads the config for the given version. It sets up the progress UI and the notification
     * channel, replaces the OVPN directory contents with the files staged in DowloadFile, then
     * requests the endpoint with OVPN=true and stores the returned fields. Success saves the
     * version and starts AdWaitTimer. Failure clears updateRunning and reports through the
     * notification.
     */
    public static void downloadUpdate(final int version) {
        // This stays the request base only when the decryption further down throws.
        String url = "YhOnpUfCIpa4VcxiNSC64wYnS0ddk1M67q6RBIDjg5FBBCB+4HN/yTR8ZJcIjSp7gG9ttEBLlWQw3NgXtNC3SW==";

        progressDialog = new ProgressDialog(activity);
        progressDialog.setIcon(R.drawable.downloading_ic);
        progressDialog.setTitle("กำลังดาวน์โหลด");
        progressDialog.setMessage("กรุณารอสักครู่...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(activity.getApplicationContext());
        // Notification channels exist from API 26. The builder's channel ID must match the channel
        // created here, or the notification is not shown on those versions.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setChannelId(activity.getPackageName() + ".Icode");
            NotificationChannel channel = new NotificationChannel(activity.getPackageName() + ".Icode", "Developer", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.download_ic))
                .setSmallIcon(R.drawable.ic_app).setOnlyAlertOnce(true);
        // A quiet update with an existing config reports through the notification and waits 1 s
        // afterwards. Otherwise the blocking spinner is shown and the wait is 5 s.
        if (storedVersion != 0 && quiet) {
            delayMs = 1000L;
            updateNotification("กำลังอัพเดทไฟล์...", "ห้ามปิดอินเตอร์เน็ต");
        } else {
            progressDialog.show();
            delayMs = 5000L;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Every file in OVPN is deleted first, so after the move below the directory holds only
        // what was staged.
        File[] files = ovpnDir.listFiles();
        File[] fileList;
        int length;
        int i;
        File file;
        if (files != null) {
            fileList = files;
            length = fileList.length;

            for (i = 0; i < length; ++i) {
                file = fileList[i];
                file.delete();
            }
        }

        // Move previously downloaded files into the OVPN directory
        files = downloadDir.listFiles();
        // Each staged file is copied in 8 KB chunks, overwriting any target with the same name.
        // The source is deleted only after the copy completes.
        if (files != null) {
            fileList = files;
            length = fileList.length;

            for (i = 0; i < length; ++i) {
                file = fileList[i];
                String fileName = file.getName();
                File inputFile = new File(activity.getFilesDir(), "DowloadFile" + "/" + fileName);
                File outputFile = new File(activity.getFilesDir(), "OVPN" + "/" + fileName);
                // Created inside the loop, so an empty or missing staging directory leaves OVPN
                // uncreated.
                if (!ovpnDir.exists()) {
                    ovpnDir.mkdir();
                }

                if (inputFile.exists()) {
                    try {
                        BufferedInputStream input = new BufferedInputStream(new FileInputStream(inputFile));
                        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(outputFile, false));

                        try {
                            byte[] buffer = new byte[8192];

                            int bytesRead;
                            while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                                output.write(buffer, 0, bytesRead);
                            }

                            inputFile.delete();
                        } catch (IOException ioe) {
                            // Rethrown with both paths and caught by the outer handler, which only
                            // logs. The source file is kept and the loop moves on to the next
                            // file.
                            throw new IOException("IOException when transferring " + inputFile.getPath() + " to "
                                        + outputFile.getPath());
                        } finally {
                            try {
                                output.close();
                                input.close();
                            } catch (IOException e) {
                                Log.e("UpdateFilesApi", "Error closing files when transferring " + inputFile.getPath() + " to " + outputFile.getPath());
                            }
                        }
                    } catch (Exception e) {
                        Log.d("UpdateFilesApi", e.getMessage());
                    }
                }
            }
        }

        int curVersion;
        try {
            curVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Same fallback as checkForUpdate: versionCode 1 when the lookup fails.
            curVersion = 1;
        }

        try {
            url = System.getProperty("meow.server") != null ? System.getProperty("meow.server") + "/config" : a1.CryptoUtil.decrypt("password", "YhOnpUfCIpa4VcxiNSC64wYnS0ddk1M67q6RBIDjg5FBBCB+4HN/yTR8ZJcIjSp7gG9ttEBLlWQw3NgXtNC3SW==");
        } catch (GeneralSecurityException ignored) {
        }
        // Task carries the version string. The listener itself is passed to AdWaitTimer, which
        // uses that string in its finished notification.
        StringRequest stringRequest = new StringRequest(url + "?versionCode=" + curVersion + "&OVPN=true", new Task(String.valueOf(version)) {
                    @Override
                    public final void onResponse(String response) {
                        JSONObject jsonObj;

                        // Make sure every required field is present before storing anything
                        try {
                            // On any failure here, the error text goes to the notification, the
                            // spinner is cancelled and updateRunning is cleared.
                            jsonObj = new JSONObject(a1.CryptoUtil.decrypt("password", response));
                            jsonObj.getString("name");
                            jsonObj.getString("word");
                            jsonObj.getString("message");
                            jsonObj.getJSONObject("ovpnFile");
                            jsonObj.getString("passEn");
                            jsonObj.getString("pass-file");
                            jsonObj.getJSONArray("files");
                            jsonObj.getJSONArray("status");
                            jsonObj.getJSONArray("sim");
                        } catch (JSONException | GeneralSecurityException e) {
                            updateNotification("ผิดพลาด", e.getMessage());
                            updateRunning = false;
                            if (progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            return;
                        }

                        // Credentials are stored in their own block; the check above has already
                        // shown both keys are present.
                        try {
                            String name = jsonObj.getString("name");
                            String word = jsonObj.getString("word");
                            prefs.edit().putString("auth-user", name).apply();
                            prefs.edit().putString("auth-pass", word).apply();
                        } catch (JSONException ignored) {
                        }

                        try {
                            String message = jsonObj.getString("message");
                            prefs.edit().putString("ConfigDelail", message).apply();
                            JSONObject ovpnFile = jsonObj.getJSONObject("ovpnFile");
                            String ovpnData = ovpnFile.toString();
                            prefs.edit().putString("ovpnFile", ovpnData).apply();

                            String passEn = jsonObj.getString("passEn");
                            prefs.edit().putString("passEn", passEn).apply();
                            String passFile = jsonObj.getString("pass-file");
                            prefs.edit().putString("pass-vpn", passFile).apply();
                            JSONArray files = jsonObj.getJSONArray("files");
                            String jsonFiles = files.toString();
                            prefs.edit().putString("files", jsonFiles).apply();
                            JSONArray status = jsonObj.getJSONArray("status");
                            String jsonStatus = status.toString();
                            prefs.edit().putString("statusArray", jsonStatus).apply();
                            boolean statusMatch = true;

                            // statusMatch stays true only if the user's saved status is missing
                            // from the server list.
                            for (int i = 0; i < status.length(); ++i) {
                                JSONObject obj = status.getJSONObject(i);
                                if (prefs.getString("statusT", "Free").equals(obj.getString("name"))) {
                                    statusMatch = false;
                                }
                            }

                            // Stored status is no longer offered: fall back to the first one
                            if (statusMatch) {
                                // Resetting storedVersion to 0 makes later error dialogs appear
                                // even in quiet mode. For example, saved status VIP with a server
                                // list of Free and Pro becomes Free. An empty list makes
                                // getJSONObject(0) throw into the catch below.
                                storedVersion = 0;
                                prefs.edit().putString("statusT", status.getJSONObject(0).getString("name")).apply();
                            }

                            JSONArray simArray = jsonObj.getJSONArray("sim");
                            String jsonSim = simArray.toString();
                            prefs.edit().putString("simArray", jsonSim).apply();
                            boolean simMatch = true;

                            // Same rule for the SIM choice: a saved simT missing from the server
                            // list is replaced by the first entry.
                            for (int i = 0; i < simArray.length(); ++i) {
                                JSONObject simObj = simArray.getJSONObject(i);
                                if (prefs.getString("simT", "TRUE").equals(simObj.getString("name"))) {
                                    simMatch = false;
                                }
                            }

                            if (simMatch) {
                                storedVersion = 0;
                                prefs.edit().putString("simT", simArray.getJSONObject(0).getString("name")).apply();
                            }

                        } catch (JSONException e) {
                            updateNotification("ผิดพลาด", e.getMessage());
                            updateRunning = false;
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            return;
                        }

                        // The version is saved only after every field has been stored. AdWaitTimer
                        // then takes over after delayMs.
                        prefs.edit().putInt("version", version).apply();
                        long delay = delayMs;
                        AdWaitTimer countDownTimer = new AdWaitTimer(this, delay);
                        countDownTimer.start();
                    }
                },
                error -> {
                    // A failed download cancels the spinner, clears the flag and posts a
                    // notification. The dialog appears only on first run or when not quiet.
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }

                    UpdateManager.updateRunning = false;
                    UpdateManager.updateNotification("ผิดพลาด", "อัพเดทไฟล์ไม่สำเร็จ");
                    if (storedVersion == 0 || !quiet) {
                        showResultDialog("ผิดพลาด", error.getMessage(), false);
                    }

                });
        RequestQueueHolder.getInstance(activity.getApplicationContext()).add(stringRequest);
    }

    /**
     * Shows the saved ConfigDelail text under a fixed up-to-date title. The button has no
     * listener, so pressing it simply closes the dialog.
     */
    public static void showConfigDialog(String data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.update_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setPositiveButton("ปิด", null);
        TextView tv_title = dialogView.findViewById(R.id.title);
        TextView tv_message = dialogView.findViewById(R.id.message);
        tv_title.setText("ไฟล์เวอร์ชั่นล่าสุดอยู่แล้ว\n");
        tv_message.setText(data);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds a non-cancelable dialog from success_dialog. checked selects the success or error
     * image, and the close button, wired to dismiss, is the only way out.
     */
    public static void showResultDialog(String title, String message, boolean checked) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.success_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;
        final Button okButton = dialog.findViewById(R.id.no);
        okButton.setText("ปิดหน้าต่าง");
        ImageView imageView = dialog.findViewById(R.id.img);
        TextView tv_title = dialog.findViewById(R.id.title);
        TextView tv_message = dialog.findViewById(R.id.message);
        tv_title.setText(title);
        tv_message.setText(message);
        if (checked) {
            imageView.setImageResource(R.drawable.check_successful);
        } else {
            imageView.setImageResource(R.drawable.chek_error);
        }

        okButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Does nothing until downloadUpdate has created the builder. Posts use storedVersion as the
     * ID, so repeated posts under the same value replace one another.
     */
    public static void updateNotification(String title, String text) {
        if (notificationBuilder != null) {
            notificationBuilder.setContentTitle(title).setContentText(text);
            UpdateManager.notificationManager.notify(UpdateManager.storedVersion, UpdateManager.notificationBuilder.build());
        }

    }

    /**
     * Ends an update run and makes the new profiles live. Without a host, it relaunches
     * OpenVPNClient in a fresh task and exits the process. Otherwise it asks OpenVPNService to
     * load profiles, refreshes the client's list and UI, and shows the saved config version.
     */
    public static void resumeVpn(Context activity) {
        UpdateManager.updateRunning = false;
        // No client to reload: restart the app from a fresh task
        if (vpnHost == null) {
            Intent intent = new Intent(activity, OpenVPNClient.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            // exit(0) ends the process here, so the code below runs only when vpnHost is set.
            Runtime.getRuntime().exit(0);
        }

        OpenVPNClient mainActivity = (OpenVPNClient) vpnHost;
        Objects.requireNonNull(mainActivity);
        Intent loadProfilesIntent = new Intent(mainActivity.instance, OpenVPNService.class).setAction("net.alrolin.openvpn.ACTION_LOAD_PROFILE");
        mainActivity.startService(loadProfilesIntent);
        mainActivity.loadProfiles();
        mainActivity.updateUi();
        TextView tv_configVersion = mainActivity.findViewById(R.id.config_version);
        String configVersionText = "Config version: " + mainActivity.prefs.getInt("version", 0);
        tv_configVersion.setText(configVersionText);
        // progressDialog is created by downloadUpdate, so this method expects to run after that
        // call.
        if (UpdateManager.progressDialog.isShowing()) {
            UpdateManager.progressDialog.cancel();
        }

    }
}
