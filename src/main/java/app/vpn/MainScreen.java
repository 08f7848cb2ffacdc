/*
 * Drives a VPN client's dialog screens: login, registration with an OTP step, a main menu, credit
 * top-up, account purchase and management, config download and help. Each server call is an
 * AsyncTask. It posts a URL-encoded form to baseUrl plus an endpoint and parses the reply as one
 * JSON object off the UI thread. Its onPostExecute then builds the next screen, replacing the
 * single shared static dialog. A reply "status" below 1 means failure. init must run first,
 * because it sets the activity, preferences, registerData and a placeholder dialog before starting
 * the flow through autoLogin.
 */
package app.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import a2.RequestQueueHolder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import markup.HtmlFormatter;

import meow.vpn.plus.R;

import net.alrolin.openvpn.OpenVPNClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.ToastHelper;

/**
 * All state here is static and shared by every task and screen, so only one set of these screens
 * exists per process. Tasks read and overwrite the same fields from onPostExecute, and a later
 * task's result replaces whatever dialog an earlier one put up.
 */
public final class MainScreen {
    /**
     * Text of the "amount" field of the last payment object given to showKsherPayment. It is
     * parsed as a float there for display, so it must hold a number for the payment dialog to
     * open.
     */
    public static String amount;
    /**
     * The "bill" array of the last BillTask reply that reached the bill dialog. fillBillRow
     * indexes it by row number, and rows past its end are hidden.
     */
    public static JSONArray bills;
    /**
     * Looked up by confirmChannel with the item key whenever mode is not "input". Each entry needs
     * a "ch" string and, when "ch" is not "true", a "text" to show instead.
     */
    public static JSONObject channelData;
    /**
     * Scratch slot that the list-building loops overwrite with each array element. ManageVpnTask
     * stores its "detail" object here instead, and that value lasts until the next loop runs.
     */
    public static JSONObject currentItem;
    /**
     * The "detail" object from the last PaymentListTask reply, stored before that reply's status
     * is checked.
     */
    public static JSONObject paymentDetail;
    /**
     * The "price" object from the last ServerListTask reply, stored before that reply's status is
     * checked.
     */
    public static JSONObject priceList;
    /**
     * Created empty by init. LoginTask writes the username and password it is about to send, and
     * RegisterTask adds the OTP, username, password and email from a successful reply.
     * OtpVerifyTask reads those back, and showRegister prefills its form from them.
     */
    public static JSONObject registerData;
    /**
     * Channel entry picked by confirmChannel from channelData for the item being confirmed.
     */
    public static JSONObject selectedItem;

    /**
     * Default preferences of the activity passed to init. The keys usernameSM and passwordSM hold
     * the credentials of the last successful login and are sent with most requests.
     */
    public static SharedPreferences prefs;

    /**
     * Credit label of the purchase dialog, set each time ServerListTask opens it.
     */
    public static TextView creditLabel;

    /**
     * User label of the purchase dialog, set each time ServerListTask opens it.
     */
    public static TextView userLabel;
    /**
     * Null until init or startExpiryTimer sets it. Every dialog, getAppLabel and getVersionCode
     * depend on it, so they cannot run before one of those two.
     */
    public static Activity activity = null;
    public static Spinner proSpinner;
    /**
     * Set by ServerListTask. BuyAccountTask sends the text of its selected entry as the "server"
     * field.
     */
    public static Spinner serverSpinner;
    /**
     * Rows for whichever list dialog was built last. Each list task replaces it with a new list
     * before filling it, so an adapter keeps the list it was given.
     */
    public static List<MenuItem> menuItems;
    /**
     * The running expiry countdown. startExpiryTimer cancels it before a replacement starts, so
     * only one timer writes to the label.
     */
    public static CountDownTimer expiryTimer;
    /**
     * The one screen on view. Every screen-building method dismisses it if it is showing and
     * assigns a new Dialog, so code that reads this field acts on the current screen, not the one
     * it was created with. init puts an unshown Dialog here so the isShowing checks have an object
     * to call.
     */
    public static Dialog dialog;
    /**
     * Login form fields, set by showLogin and read by its login button at click time.
     */
    public static EditText usernameField;
    public static EditText passwordField;
    public static EditText paymentInputField;
    public static EditText amountField;

    /**
     * The server root that every endpoint name is appended to. When the system property
     * meow.server is set to S, the root is S + "/api/", and LoginTask then posts to S +
     * "/api/home". Otherwise the root is the fixed byte array decoded with the platform default
     * charset.
     */
    public static String baseUrl = System.getProperty("meow.server") != null ? System.getProperty("meow.server") + "/api/" : new String(new byte[] { 104, 116, 116,
            112, 115, 58, 47, 47, 97, 112, 112, 46, 115, 109, 105, 108, 101,
            45, 118, 112, 110, 46, 110, 101, 116, 47, 97, 112, 105, 97, 112,
            112, 47 });
    /**
     * Title passed by confirmChannel to showConfirmDialog.
     */
    public static String dialogTitle;
    /**
     * Purchase form fields set by ServerListTask. BuyAccountTask reads the VPN user, password and
     * day count from them.
     */
    public static EditText buyUserField;
    public static EditText buyPassField;
    public static EditText buyDayField;
    /**
     * Names from the "pro" and "account" arrays of the last DownloadDialogTask reply, shown in
     * that dialog's two spinners.
     */
    public static ArrayList<String> proNames;
    public static ArrayList<String> accountNames;
    /**
     * init clears it. When it is set, ManageVpnTask hides the back arrow of its dialog.
     */
    public static boolean hideBackButton;
    /**
     * Overwritten by getVersionCode and getAppLabel on every call rather than cached.
     */
    public static int versionCode;
    public static String appLabel;
    /**
     * When it equals "input", confirmChannel always asks for confirmation and skips channelData. A
     * null value makes the equals call throw, and confirmChannel turns that into a toast.
     */
    public static String mode;
    /**
     * Each showProgress call replaces this with a new dialog, so the onPostExecute methods dismiss
     * whichever progress dialog was created last.
     */
    public static ProgressDialog progressDialog;
    /**
     * Order number of the payment shown by showKsherPayment. It is reset to null when that dialog
     * fails to build.
     */
    public static String orderId = null;
    /**
     * The "api" and "token" values of the payment object last given to showKsherPayment.
     */
    public static String apiName;
    public static String apiToken;
    /**
     * VPN user of the last BillTask. It is written in the background step and used by the fallback
     * to open ManageVpnTask for the same user.
     */
    public static String vpnUser;
    /**
     * Account name quoted in the confirmation message built by confirmChannel.
     */
    public static String accountName;
    public static String paymentStyle;
    public static String requestPath;
    /**
     * False until a login or an OTP verification succeeds. autoLogin reuses the saved credentials
     * only while this is true, and LoginTask shows its success toast only on the change from
     * false.
     */
    public static boolean loggedIn;

    /**
     * Loads the VPN accounts of the signed-in user from the URL in strings[0], sending the saved
     * credentials, and lists them in a dialog. BillTask passes baseUrl + "sshuser_list" as that
     * URL.
     */
    public static final class AccountListTask extends
            AsyncTask<String, Void, JSONObject> {

        public final JSONObject doInBackground(String strings[]) {
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {
                URL url = new URL(strings[0]);
                // A missing saved credential is sent as the text "0" rather than left out.
                String user = prefs.getString("usernameSM", String.valueOf(0));
                String pass = prefs.getString("passwordSM", String.valueOf(0));

                // A LinkedHashMap keeps insertion order, so the form fields reach the server in
                // the order they are put here.
                Map postData;
                postData = new LinkedHashMap();
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());
                postData.put("username", user);
                postData.put("password", pass);

                // Joins the fields as key=value pairs separated by '&' and encodes only the
                // values. With appName "A" and version 7 the body starts
                // "appName=A&appVersionCode=7&username=...". String.valueOf turns the int version
                // into text before encoding.
                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                // After URL encoding every character is ASCII, so the UTF-8 byte count equals the
                // character count and is the value Content-Length reports.
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                // setDoOutput must be true before getOutputStream, or the connection will not
                // accept a request body.
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                // Reads up to 1024 chars at a time and stops when read returns -1 at the end of
                // the stream.
                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                // The whole reply must be one JSON object. A parse error, a network error or an
                // error status surfacing from getInputStream all land in the catch and leave the
                // result null.
                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        /**
         * Runs on the UI thread. A null result makes the first json call throw, so a failed
         * request ends as a toast of the exception message.
         */
        public final void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                menuItems = new ArrayList();
                // Each "acclist" entry needs "name" and "detail". Rows use the bundled vip icon,
                // so their iconUrl "false" is never fetched.
                JSONArray array = json.getJSONArray("acclist");
                for (int i = 0; i < array.length(); i++) {
                    currentItem = array.getJSONObject(i);

                    String accTitle = currentItem.getString("name");
                    String accText = currentItem.getString("detail");

                    MenuItem item = new MenuItem(accTitle, accText, "false",
                            R.drawable.vip);
                    menuItems.add(item);
                }

                String msg = json.getString("msg");
                String user = json.getString("username");

                // The list is built before the status is checked, so a failure reply without
                // "acclist" reaches the catch and shows the exception text rather than "msg". A
                // status of 0 or below shows "msg" and calls autoLogin, which reloads the main
                // menu or the login form.
                int stats = Integer.parseInt(json.getString("status"));

                if (stats < 1) {
                    ToastHelper.show(activity, msg, 3);
                    autoLogin();
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = new Dialog(activity);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.api_account);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    Drawable drawable = activity.getDrawable(R.drawable.custom_dialog_backgroung);
                    dialog.getWindow().setBackgroundDrawable(drawable);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;

                    ListView listView = dialog.findViewById(R.id.list_view);
                    MenuItemAdapter adapter = new MenuItemAdapter(activity, R.layout.api_account_list,
                            menuItems);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new ManageVpnItemClickListener());

                    TextView smileUser = dialog.findViewById(R.id.smile_user);
                    TextView smileCredit = dialog.findViewById(R.id.smile_credit);

                    smileUser.setText(user);
                    smileCredit.setText(msg);

                    ImageView button = dialog.findViewById(R.id.close);
                    button.setOnClickListener(new AccountListCloseListener());

                    ImageView back = dialog.findViewById(R.id.back);
                    back.setOnClickListener(new ReloadButtonListener());

                    dialog.show();
                }

            } catch (Exception e) {
                ToastHelper.show(activity, e.getMessage(), 3);
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Fetches other apps from the NewApp endpoint, sending only the app label and version. It
     * shows the "app" array under the reply's "title" and never reads a status field.
     */
    public static final class AppListTask extends
            AsyncTask<String, Void, JSONObject> {

        public final JSONObject doInBackground(String strings[]) {
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {
                URL url = new URL(baseUrl + "NewApp");

                Map postData;
                postData = new LinkedHashMap();
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        public final void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                menuItems = new ArrayList();

                JSONArray bills = json.getJSONArray("app");
                String title = json.getString("title");

                for (int i = 0; i < bills.length(); i++) {
                    // Each entry needs "title", "text" and "icon". Because iconRes is 0, the
                    // adapter downloads each icon from its "icon" URL.
                    currentItem = bills.getJSONObject(i);
                    String billTitle = currentItem.getString("title");
                    String billText = currentItem.getString("text");
                    String billIcon = currentItem.getString("icon");

                    MenuItem item = new MenuItem(billTitle, billText,
                            billIcon, 0);
                    menuItems.add(item);
                }

                // This task does not dismiss the current dialog before creating the new one, so
                // the new dialog opens above it while the field stops referring to the old one.
                dialog = new Dialog(activity);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.api_vpnonline);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                Drawable drawable = activity.getDrawable(R.drawable.custom_dialog_backgroung);
                dialog.getWindow().setBackgroundDrawable(drawable);

                dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;
                TextView topic = dialog.findViewById(R.id.title);
                topic.setText(title);

                ListView listView = dialog
                        .findViewById(R.id.list_view);
                MenuItemAdapter adapter = new MenuItemAdapter(activity,
                        R.layout.api_vpnonline_list, menuItems);
                listView.setAdapter(adapter);

                // The click listener is given the whole reply rather than only the rows.
                listView.setOnItemClickListener(new OpenUrlChooserListener(json));

                final ImageView button = dialog
                        .findViewById(R.id.close);
                button.setOnClickListener(new DismissDialogListener());

                dialog.show();
            } catch (Exception e) {
                ToastHelper.show(activity, "ไม่มีแอพใหม่", 3);
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Logs in again with the saved credentials once a login has succeeded in this process and a
     * username is saved; "NO" stands for a missing key. Otherwise it shows the login form.
     * loggedIn starts false, so the first screen after a fresh start is the form, prefilled from
     * preferences.
     */
    public static void autoLogin() {
        if (loggedIn
                && !prefs.getString("usernameSM", "NO").equals(
                        "NO")) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The progress dialog must exist before the task runs, because LoginTask's
            // onPostExecute ends with an unconditional dismiss of progressDialog.
            showProgress("loading...");
            LoginTask loginTask = new LoginTask();
            loginTask.execute(
                    new String[] {
                            prefs.getString("usernameSM", ""),
                            prefs.getString("passwordSM", "")
                    });
        } else {
            showLogin();
        }
    }

    /**
     * Builds the login dialog with its fields prefilled from saved credentials, empty when none
     * are saved. The login button starts LoginTask with what is typed and the register button
     * opens showRegister. Close only dismisses, which leaves no screen of this flow open.
     */
    public static void showLogin() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.api_login);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            Drawable drawable = activity.getDrawable(R.drawable.custom_dialog_backgroung);
            dialog.getWindow().setBackgroundDrawable(drawable);
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;

            usernameField = dialog.findViewById(R.id.username);
            passwordField = dialog.findViewById(R.id.password);
            usernameField.setText(prefs.getString("usernameSM", ""));
            passwordField.setText(prefs.getString("passwordSM", ""));

            Button login = dialog.findViewById(R.id.login);
            login.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // Shown before the task starts so that the task's onPostExecute has a progress
                    // dialog to dismiss.
                    showProgress("loading...");
                    new LoginTask().execute(new String[] {
                            usernameField.getText().toString(),
                            passwordField.getText().toString() });
                }
            });

            Button register = dialog.findViewById(R.id.register);
            register.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    showRegister();
                }
            });

            ImageView close = dialog.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            ToastHelper.show(activity, e.getMessage(), 3);
        }
    }

    /**
     * Requests the bills of one VPN account, sending the saved credentials with it. strings[0] is
     * the URL, strings[1] the VPN user and strings[2] the refer value.
     */
    public static final class BillTask extends
            AsyncTask<String, Void, JSONObject> {

        public final JSONObject doInBackground(String strings[]) {
            // Assigned on the background thread before the request, so the fallback in
            // onPostExecute can reuse it.
            vpnUser = strings[1];
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {

                String user = prefs.getString("usernameSM", String.valueOf(0));

                String pass = prefs.getString("passwordSM", String.valueOf(0));

                URL url = new URL(strings[0]);

                Map postData;
                postData = new LinkedHashMap();
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());
                postData.put("username", user);
                postData.put("password", pass);
                postData.put("uservpn", strings[1]);
                postData.put("refer", strings[2]);

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        /**
         * A status below 1 only shows "msg". Otherwise the bill dialog is tried. If any step of it
         * throws, including a reply with no "bill" array, the fallback opens ManageVpnTask when
         * the status is 1, or AccountListTask when it is 2 or more.
         */
        public final void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                menuItems = new ArrayList();

                String msg = json.getString("msg");
                String user = json.getString("username");

                int stats = Integer.parseInt(json.getString("status"));

                if (stats < 1) {
                    ToastHelper.show(activity, msg, 3);
                } else {

                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Read after the current dialog is dismissed. A missing "bill" therefore
                        // reaches the fallback with the old dialog still in the field, and the
                        // show at the end of the fallback brings that dialog back.
                        bills = json.getJSONArray("bill");

                        dialog = new Dialog(activity);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.api_manage_bill);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        Drawable drawable = activity.getDrawable(R.drawable.custom_dialog_backgroung);
                        dialog.getWindow().setBackgroundDrawable(drawable);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;
                        TextView topic = dialog.findViewById(R.id.topic);
                        topic.setText(json.getString("topic"));

                        // The layout has ten fixed rows, and fillBillRow fills row i from bills[i]
                        // or hides its group when that entry is missing. With three bills, rows 0
                        // to 2 show and groups 3 to 9 are hidden.
                        fillBillRow(0, R.id.title_0, R.id.text_0,
                                R.id.group_0);
                        fillBillRow(1, R.id.title_1, R.id.text_1,
                                R.id.group_1);
                        fillBillRow(2, R.id.title_2, R.id.text_2,
                                R.id.group_2);
                        fillBillRow(3, R.id.title_3, R.id.text_3,
                                R.id.group_3);
                        fillBillRow(4, R.id.title_4, R.id.text_4,
                                R.id.group_4);
                        fillBillRow(5, R.id.title_5, R.id.text_5,
                                R.id.group_5);
                        fillBillRow(6, R.id.title_6, R.id.text_6,
                                R.id.group_6);
                        fillBillRow(7, R.id.title_7, R.id.text_7,
                                R.id.group_7);
                        fillBillRow(8, R.id.title_8, R.id.text_8,
                                R.id.group_8);
                        fillBillRow(9, R.id.title_9, R.id.text_9,
                                R.id.group_9);

                        Button button = dialog.findViewById(R.id.close);
                        button.setOnClickListener(new ManageVpnClickListener());

                        dialog.show();

                    } catch (Exception e) {

                        // Status 1 and status 2 or more lead to different fallback screens. Each
                        // fallback starts its own progress dialog before its task runs.
                        if (stats < 2) {

                            showProgress("loading Menu...");
                            ManageVpnTask manageTask = new ManageVpnTask();
                            manageTask.execute(new String[] { baseUrl + "manage_vpn", vpnUser });

                        } else {

                            showProgress("loading Account...");
                            AccountListTask accountListTask = new AccountListTask();
                            accountListTask.execute( new String[]{baseUrl + "sshuser_list"});

                        }
                        // Shows whichever dialog the field holds at this point, either the old
                        // screen or a partly built bill dialog, and then toasts "msg".
                        dialog.show();
                        ToastHelper.show(activity, msg,
                                1);
                    }

                }

            } catch (Exception e2) {
                ToastHelper.show(activity, e2.getMessage(), 3);
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Buys a VPN account by posting to the URL in strings[0]. The server comes from the selected
     * serverSpinner entry, and the VPN user, password and day count come from the purchase fields.
     * They are sent with the saved credentials and the flag buyacc=ok.
     */
    public static final class BuyAccountTask extends
            AsyncTask<String, Void, JSONObject> {

        public final JSONObject doInBackground(String strings[]) {
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {

                // These views are read on the background thread when the task starts, not when the
                // purchase dialog was built.
                String server = serverSpinner
                        .getItemAtPosition(
                                serverSpinner.getSelectedItemPosition())
                        .toString();
                String user = buyUserField.getText().toString();
                String pass = buyPassField.getText().toString();
                String day = buyDayField.getText().toString();
                String buyUser = prefs.getString("usernameSM",
                        String.valueOf(0));
                String buyPass = prefs.getString("passwordSM",
                        String.valueOf(0));

                URL url = new URL(strings[0]);

                Map postData;
                postData = new LinkedHashMap();
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());
                postData.put("server", server);
                postData.put("uservpn", user);
                postData.put("passvpn", pass);
                postData.put("day", day);
                postData.put("buyacc", "ok");
                postData.put("username", buyUser);
                postData.put("password", buyPass);

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        /**
         * On success, replaces the screen with a receipt showing the server, VPN user and
         * password, price, days and expiry from the reply. The price goes into the view with id
         * btc. A missing field throws before the new dialog exists, which leaves the old one
         * dismissed and shows a toast.
         */
        public final void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                int stats = Integer.parseInt(json.getString("status"));
                if (stats < 1) {
                    String msg = json.getString("msg");
                    ToastHelper.show(activity, msg, 3);
                } else {

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String server = json.getString("server");
                    String vpnuser = json.getString("vpnuser");
                    String vpnpass = json.getString("vpnpass");
                    String price = json.getString("price");
                    String day = json.getString("day");
                    String exp = json.getString("exp");

                    dialog = new Dialog(activity);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.api_bilbuy);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    Drawable drawable = activity.getDrawable(
                            R.drawable.custom_dialog_backgroung);
                    dialog.getWindow().setBackgroundDrawable(drawable);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;

                    TextView mServer = dialog
                            .findViewById(R.id.server);
                    TextView mVPNuser = dialog
                            .findViewById(R.id.uservpn);
                    TextView mVPNpass = dialog
                            .findViewById(R.id.passvpn);
                    TextView mDay = dialog.findViewById(R.id.day);
                    TextView priceView = dialog.findViewById(R.id.btc);
                    TextView mExp = dialog.findViewById(R.id.exp);

                    mServer.setText(server);
                    mVPNuser.setText(vpnuser);
                    mVPNpass.setText(vpnpass);
                    mDay.setText(day);
                    priceView.setText(price);
                    mExp.setText(exp);

                    Button button = dialog.findViewById(R.id.close);
                    button.setOnClickListener(new DismissDialogOkListener());

                    dialog.show();
                }

            } catch (Exception e2) {
                ToastHelper.show(activity, e2.getMessage(), 3);
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Cancels the expiry countdown if there is one and does nothing when none was started.
     */
    public static void cancelTimers() {
        if (expiryTimer != null)
            expiryTimer.cancel();
        if (expiryTimer != null)
            expiryTimer.cancel();
        if (expiryTimer != null)
            expiryTimer.cancel();
    }

    /**
     * Sends a chosen item to the confirmation dialog. In "input" mode every item is confirmed.
     * Otherwise the key selects an entry of channelData, which is confirmed only when its "ch" is
     * exactly "true"; any other value toasts the entry's "text". For key k mapped to
     * {"ch":"false","text":"T"}, the user sees the toast T and no dialog.
     */
    public static void confirmChannel(String items) {

        try {
            if (mode.equals("input")) {
                showConfirmDialog(dialogTitle,
                        "บัญชี " + accountName
                                + "\nยืนยันทำรายการต่อหรือไม่ ?", items);
            } else {
                selectedItem = channelData.getJSONObject(items);
                String ch = selectedItem.getString("ch");
                if (ch.equals("true")) {
                    showConfirmDialog(dialogTitle,
                            "บัญชี " + accountName
                                    + "\nยืนยันทำรายการต่อหรือไม่ ?", items);
                } else {
                    String text = selectedItem.getString("text");
                    ToastHelper.show(activity, text, 3);
                }
            }
        } catch (Exception e3) {
            ToastHelper.show(activity, e3.getMessage(), 3);
        }

    }

    /**
     * Returns the application label from the package manager, or "unknown" when the package lookup
     * fails. Each call works the label out again and stores it in appLabel.
     */
    public static String getAppLabel() {
        appLabel = "unknown";
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), 0);
            appLabel = (String) (ai != null ? pm.getApplicationLabel(ai)
                    : "(unknown)");
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return appLabel;
    }

    /**
     * Downloads an image from strings[0] and puts it into the ImageView given to the constructor.
     * A failed download or undecodable data yields null, which clears the image.
     */
    public static final class ImageLoadTask extends
            AsyncTask<String, Void, Bitmap> {
        public ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        public final Bitmap doInBackground(String strings[]) {
            final String url = strings[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream whether or not decoding succeeds.
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ex) {
                // a failed download leaves the image empty
            }
            return bitmap;
        }

        public final void onPostExecute(Bitmap result) {
            this.imageView.setImageBitmap(result);
        }

    }

    /**
     * Requests a payment. strings[0] is the URL, strings[1] the refer value, and strings[2] the
     * amount or "false" to leave the money field out. Credentials go under "user" and "pass"
     * rather than "username" and "password".
     */
    public static final class KsherPaymentTask extends
            AsyncTask<String, Void, JSONObject> {

        public final JSONObject doInBackground(String strings[]) {
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {
                URL url = new URL(strings[0]);
                Map postData;
                postData = new LinkedHashMap();
                postData.put("refer", strings[1]);

                // With {url, "r1", "false"} the body holds refer=r1 and no money field. With "100"
                // as the third value it also carries money=100.
                if (!strings[2].equals("false")) {
                    postData.put("money", strings[2]);
                }
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());
                postData.put("user", prefs.getString("usernameSM",
                        String.valueOf(0)));

                postData.put("pass", prefs.getString("passwordSM",
                        String.valueOf(0)));

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        /**
         * A status below 1 shows "msg". Otherwise a "ksher" object in the reply opens the payment
         * dialog. Without one, the flow goes back through autoLogin and shows "msg".
         */
        public final void onPostExecute(JSONObject json) {
            if (MainScreen.progressDialog.isShowing()) {
                MainScreen.progressDialog.dismiss();
            }
            try {
                String msg = json.getString("msg");
                int stats = Integer.parseInt(json.getString("status"));
                if (stats < 1) {
                    ToastHelper.show(activity, msg, 3);
                } else {
                    try {
                        JSONObject piPayment = json.getJSONObject("ksher");
                        showKsherPayment(piPayment);
                    } catch (Exception e1) {
                        autoLogin();
                        ToastHelper.show(activity, msg, 1);
                    }
                }
            } catch (Exception e2) {
                ToastHelper.show(activity, e2.getMessage(), 3);
            }
            super.onPostExecute(json);

        }
    }

    /**
     * Adapter shared by every list dialog. It inflates the layout given at construction for each
     * row and fills an icon, a title and optional HTML text.
     */
    public static final class MenuItemAdapter extends ArrayAdapter<MenuItem> {
        /**
         * Kept here because getView inflates rows itself instead of using ArrayAdapter's own view
         * creation.
         */
        public int layoutRes;

        public final View getView(int position, View convertView, ViewGroup parent) {
            MenuItem item = this.getItem(position);
            View view;
            MainScreen.MenuItemAdapter.ViewHolder holder;
            // Views are looked up once per inflated row and cached in its tag, so a recycled row
            // reuses its holder.
            if (convertView == null) {
                view = LayoutInflater.from(this.getContext()).inflate(
                        this.layoutRes, (ViewGroup) null);
                holder = new MainScreen.MenuItemAdapter.ViewHolder();
                holder.iconView = view.findViewById(R.id.icon);
                holder.titleView = view.findViewById(R.id.title);
                // The text "false" marks a row with no body text. Its view is hidden only when the
                // row is first inflated.
                if (item.text.equals("false")) {
                    holder.textView = view.findViewById(R.id.text);
                    holder.textView.setVisibility(View.GONE);
                } else {
                    holder.textView = view.findViewById(R.id.text);
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MainScreen.MenuItemAdapter.ViewHolder) convertView.getTag();
            }
            // A non-zero resource id shows a bundled icon. An id of 0 starts an ImageLoadTask for
            // iconUrl, so server-driven rows fetch their icon on each getView call.
            if (item.iconRes != 0) {
                holder.iconView.setImageResource(item.iconRes);
            } else {
                MainScreen.ImageLoadTask imageTask = new MainScreen.ImageLoadTask(
                        holder.iconView);
                String[] urls = new String[] { item.iconUrl };
                imageTask.execute(urls);
            }

            holder.titleView.setText(item.title);
            if (!item.text.equals("false")) {
                // Row text is rendered as HTML, so markup in the server replies formats the text.
                holder.textView.setText(Html.fromHtml(item.text));
            }

            return view;
        }

        public MenuItemAdapter(Context context, int resource, List<MainScreen.MenuItem> items) {
            super(context, resource, items);
            this.layoutRes = resource;
        }

        public final class ViewHolder {
            public ImageView iconView;

            public TextView textView;

            public TextView titleView;

        }
    }

    /**
     * One list row. A text of "false" hides the body text. An iconRes of 0 means the icon is
     * fetched from iconUrl, and a non-zero iconRes makes iconUrl unused.
     */
    public static final class MenuItem {
        public String title;
        public String iconUrl;
        public String text;
        public int iconRes;

        public MenuItem(String title, String text, String iconUrl, int iconRes) {
            this.title = title;
            this.iconUrl = iconUrl;
            this.text = text;
            this.iconRes = iconRes;
        }
    }

    /**
     * Starts registration by posting to register_send_otp. strings[0] to strings[3] are the user,
     * email, password and password confirmation.
     */
    public static final class RegisterTask extends
            AsyncTask<String, Void, JSONObject> {

        public final JSONObject doInBackground(String strings[]) {
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {
                URL url = new URL(baseUrl + "register_send_otp");

                Map postData;
                postData = new LinkedHashMap();
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());
                postData.put("user", strings[0]);
                postData.put("email", strings[1]);
                postData.put("pass", strings[2]);
                postData.put("passcn", strings[3]);

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        public final void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {

                int stats = Integer.parseInt(json.getString("status"));

                // On success, the server's copy of the details and the OTP are kept in
                // registerData for OtpVerifyTask, and the OTP dialog shows the reply's "cord"
                // reference. On failure only "msg" is shown.
                if (stats > 0) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    registerData.put("otp", json.getString("otp"));
                    registerData.put("username", json.getString("username"));
                    registerData.put("password", json.getString("password"));
                    registerData.put("email", json.getString("email"));

                    dialog = new Dialog(activity);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.api_register_otp);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);

                    Drawable drawable = activity.getDrawable(
                            R.drawable.custom_dialog_backgroung);
                    dialog.getWindow().setBackgroundDrawable(drawable);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;

                    TextView cord = dialog.findViewById(R.id.cord);
                    cord.setText("โคตอ้างอิงรหัส OTP : " + json.getString("cord"));

                    EditText otp_password = dialog.findViewById(R.id.otp_password);

                    Button confirmButton = dialog.findViewById(R.id.confirm);
                    confirmButton.setOnClickListener(new InputSubmitListener(otp_password));

                    ImageView button = dialog.findViewById(R.id.close);
                    button.setOnClickListener(new DismissDialogDoneListener());

                    ImageView back = dialog.findViewById(R.id.back);
                    back.setOnClickListener(new BackToRegisterListener());

                    dialog.show();

                } else {
                    String msg = json.getString("msg");
                    ToastHelper.show(activity, msg, 3);

                }
            } catch (Exception e1) {
                ToastHelper.show(activity, e1.getMessage(), 3);
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Verifies the OTP on the same register_send_otp endpoint. Unlike RegisterTask, it sends otp
     * (typed, from strings[0]) and otpcn (from registerData) in place of the password
     * confirmation.
     */
    public static final class OtpVerifyTask extends
            AsyncTask<String, Void, JSONObject> {

        public final JSONObject doInBackground(String strings[]) {
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {
                URL url = new URL(baseUrl + "register_send_otp");

                Map postData;
                postData = new LinkedHashMap();
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());
                postData.put("otp", strings[0]);
                // registerData must already hold otp, username, password and email from
                // RegisterTask. A missing key throws before any connection is opened.
                postData.put("otpcn", registerData.getString("otp"));
                postData.put("user", registerData.getString("username"));
                postData.put("pass", registerData.getString("password"));
                postData.put("email", registerData.getString("email"));

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        /**
         * On success no progress dialog is dismissed here; the LoginTask started below dismisses
         * progressDialog in its own onPostExecute. Setting loggedIn first makes that LoginTask
         * skip its first-login toast, so only this "msg" appears.
         */
        public final void onPostExecute(JSONObject json) {
            try {
                String msg = json.getString("msg");
                int stats = Integer.parseInt(json.getString("status"));

                if (stats > 0) {
                    loggedIn = true;
                    LoginTask loginTask = new LoginTask();
                    loginTask.execute(new String[] { json.getString("username"),
                            json.getString("password") });
                    ToastHelper.show(activity, msg, 1);
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastHelper.show(activity, msg, 3);
                }
            } catch (Exception e1) {
                ToastHelper.show(activity, e1.getMessage(), 3);
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Loads the options for the config download. The "pro" and "account" names fill two spinners.
     * The reply and its "username" and "sim" objects stay in fields of this task, and the task
     * itself is handed to the download button's listener.
     */
    public static final class DownloadDialogTask extends
            AsyncTask<String, Void, JSONObject> {
        public JSONObject response;
        public JSONObject user;
        public JSONObject sim;
        public Spinner account;
        public Spinner pro;

        public final JSONObject doInBackground(String strings[]) {
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {

                URL url = new URL(strings[0]);

                String user = prefs.getString("usernameSM",
                        String.valueOf(0));
                String pass = prefs.getString("passwordSM",
                        String.valueOf(0));

                Map postData;
                postData = new LinkedHashMap();
                // Fixed marker field, sent as the first pair of the body.
                postData.put("smilevpn", "smilevpn");
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode",
                        getVersionCode());
                postData.put("username", user);
                postData.put("password", pass);

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        /**
         * Everything is read from the reply before the dialog is replaced. A reply missing
         * "username", "sim", "pro" or "account" therefore keeps the current screen and shows the
         * exception text.
         */
        public final void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                proNames = new ArrayList<String>();
                accountNames = new ArrayList<String>();

                // Kept in instance fields because the download button's listener receives this
                // task and reads them after onPostExecute returns.
                response = json;
                user = response
                        .getJSONObject("username");
                sim = response.getJSONObject("sim");

                JSONArray proArray = response.getJSONArray("pro");
                for (int i = 0; i < proArray.length(); i++) {
                    currentItem = proArray.getJSONObject(i);
                    String proNa = currentItem.getString("name");
                    proNames.add(proNa);
                }

                JSONArray accountArray = response
                        .getJSONArray("account");
                for (int i = 0; i < accountArray.length(); i++) {
                    currentItem = accountArray.getJSONObject(i);
                    String accNa = currentItem.getString("name");
                    accountNames.add(accNa);
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                dialog = new Dialog(activity);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.api_download);
                dialog.getWindow().setLayout(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);

                Drawable drawable = activity
                        .getDrawable(R.drawable.custom_dialog_backgroung);
                dialog.getWindow().setBackgroundDrawable(drawable);
                dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;

                account = dialog.findViewById(R.id.account);
                ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(
                        activity,
                        android.R.layout.simple_spinner_dropdown_item,
                        accountNames);
                account.setAdapter(accountAdapter);

                pro = dialog.findViewById(R.id.pro_smile);
                ArrayAdapter<String> proAdapter = new ArrayAdapter<String>(
                        activity,
                        android.R.layout.simple_spinner_dropdown_item,
                        proNames);
                pro.setAdapter(proAdapter);

                final ImageView close = dialog
                        .findViewById(R.id.close);
                close.setOnClickListener(new DownloadDialogCloseListener());
                final ImageView back = dialog
                        .findViewById(R.id.back);
                back.setOnClickListener(new ResetDialogListener());

                final Button download_file = dialog
                        .findViewById(R.id.download_file);
                download_file.setOnClickListener(new DownloadConfigClickListener(this));

                dialog.show();

            } catch (Exception e) {
                ToastHelper.show(activity, e.getMessage(), 3);
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Saves a config file. It posts strings[1] as sim, strings[2] as user and strings[3] as pass,
     * along with the fixed values system=2 and apiapp=1, and writes the reply bytes to a file
     * unchanged.
     */
    public static final class OvpnDownloadTask extends
            AsyncTask<String, Void, File> {
        public final File doInBackground(String strings[]) {
            File resultFile = null;
            HttpURLConnection client = null;
            try {
                URL url = new URL(strings[0]);

                Map postData;
                postData = new LinkedHashMap();
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());
                postData.put("sim", strings[1]);
                postData.put("user", strings[2]);
                postData.put("pass", strings[3]);
                postData.put("system", "2");
                postData.put("apiapp", "1");

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                InputStream stream = client.getInputStream();

                // The target is Download/HomeNet under external storage, named user-sim.ovpn; user
                // u1 with sim s2 gives u1-s2.ovpn. The folder is not created here, so it must
                // already exist for the file to open.
                File file = Environment.getExternalStorageDirectory();
                String path = file.getAbsolutePath() + "/Download/HomeNet";
                File folder = new File(path);
                file = new File(folder, strings[2] + "-" + strings[1]
                        + ".ovpn");

                OutputStream output = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int size = 0;

                // Copies the reply in chunks of up to 1024 bytes until read returns -1.
                while ((size = stream.read(buffer, 0, buffer.length)) > 0) {
                    output.write(buffer, 0, size);
                }

                output.flush();
                output.close();
                stream.close();

                // Set only after the copy and closes complete, so any earlier failure leaves the
                // result null.
                resultFile = file;

            } catch (Exception e) {
                // a failed download yields a null result
            } finally {

                client.disconnect();
            }
            return resultFile;
        }

        public final void onPostExecute(File file) {
            progressDialog.dismiss();
            try {
                // A failed download has no file: it is reported as a failure, not as saved.
                if (file == null) {
                    ToastHelper.show(activity, "ดาวน์โหลดไฟล์ไม่สำเร็จ", 3);
                } else {
                    showDownloadSuccess("ไฟล์บันทึกอยู่ที่ \n " + file);
                }
            } catch (Exception e) {

            }
            super.onPostExecute(file);
        }

    }

    /**
     * Fetches help content from the sim endpoint with apiapp=true and shows its "text" as HTML in
     * a cancelable alert with a Close button. HtmlFormatter receives the image getter and the hr
     * tag handler. LinkMovementMethod makes the links in the text respond to taps.
     */
    public static final class HelpTask extends
            AsyncTask<String, Void, JSONObject> {

        public final JSONObject doInBackground(String strings[]) {
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {

                URL url = new URL(baseUrl + "sim");

                Map postData;
                postData = new LinkedHashMap();
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());
                postData.put("apiapp", "true");

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        public final void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View view = activity.getLayoutInflater().inflate(R.layout.api_helps_layout,
                        null);

                TextView textView = view.findViewById(R.id.text);
                String str = json.getString("text");
                HrTagHandler hrTagHandler = new HrTagHandler();
                HtmlImageGetter imgGetter = new HtmlImageGetter(activity
                        .getApplicationContext(), textView);
                textView.setText(HtmlFormatter.fromHtml(str, imgGetter, hrTagHandler));
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                builder.setView(view);
                builder.setCancelable(true);
                builder.setPositiveButton("Close", null);
                AlertDialog alertDialog = builder.create();
                builder.show();

            } catch (Exception e) {
                ToastHelper.show(activity, e.getMessage(), 3);
            }
            progressDialog.dismiss();
            super.onPostExecute(json);
        }
    }

    /**
     * Entry point that must run before any other method here, since activity, prefs, registerData
     * and the placeholder dialog stay null until it does. It ends with autoLogin. loggedIn is
     * static, so a later init in the same process may already find it true and log in again
     * straight away.
     */
    public static void init(Activity owner) {
        activity = owner;
        prefs = PreferenceManager.getDefaultSharedPreferences(owner);

        registerData = new JSONObject();

        dialog = new Dialog(owner);

        hideBackButton = false;
        autoLogin();

    }

    /**
     * Fetches the account's expiry with a Volley request to ch_exp/username/versionCode and starts
     * a countdown for the given label. An error reply, or a reply without "exp", writes a fixed
     * text to the label instead.
     */
    public static void startExpiryTimer(Activity activity, String username,
            TextView textView) {
        MainScreen.activity = activity;
        // Stops any earlier countdown before the request is sent, so an old timer does not keep
        // writing to the label while the new value is fetched.
        cancelTimers();

        Response.Listener<JSONObject> responseListener = new ExpiryHolder(textView) {

            public final void onResponse(JSONObject jsonObject) {
                try {
                    // The server sends seconds and the timer takes milliseconds, so an "exp" of
                    // "100" becomes 100000.
                    long timestamp = Long.parseLong(jsonObject.getString("exp")) * 1000L;
                    if (expiryTimer != null) {
                        expiryTimer.cancel();
                    }

                    // The listener passes itself, so the countdown can reach the label held in
                    // ExpiryHolder.text.
                    expiryTimer = new ExpiryCountdownTimer(this, timestamp);
                    expiryTimer.start();
                } catch (JSONException e) {
                    textView.setText("ตามจำนวนที่เช่า");
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            public final void onErrorResponse(VolleyError error) {
                textView.setText("ตามจำนวนที่เช่า");
            }
        };
        // This Volley constructor takes no body and issues a GET. The username is put into the
        // path as it is, without URL encoding.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(baseUrl + "ch_exp/"
                + username + "/" + getVersionCode(), responseListener, errorListener);
        RequestQueueHolder.getInstance(activity).add(jsonRequest);
    }

    /**
     * The ch_exp response listener, holding the TextView that ExpiryCountdownTimer writes the
     * time left into.
     */
    public abstract static class ExpiryHolder implements Response.Listener<JSONObject> {
        public final TextView text;

        public ExpiryHolder(TextView text) {
            this.text = text;
        }
    }

    /**
     * Logs in against the home endpoint, with strings[0] as the username and strings[1] as the
     * password, and opens the main menu on success.
     */
    public static final class LoginTask extends
            AsyncTask<String, Void, JSONObject> {

        public final JSONObject doInBackground(String strings[]) {
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {
                URL url = new URL(baseUrl + "home");

                Map postData;
                postData = new LinkedHashMap();
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());
                postData.put("username", strings[0]);
                postData.put("password", strings[1]);

                // Recorded before the request, so onPostExecute saves exactly what was sent.
                // Because this overwrites registerData, showRegister afterwards prefills the last
                // attempted username.
                registerData.put("username", strings[0]);
                registerData.put("password", strings[1]);

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        public final void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                int stats = Integer.parseInt(json.getString("status"));
                if (stats > 0) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // The pair is saved only after a success, so a failed attempt never replaces
                    // the stored credentials.
                    prefs.edit()
                            .putString(
                                    "usernameSM",
                                    registerData
                                            .getString("username")).apply();
                    prefs.edit()
                            .putString(
                                    "passwordSM",
                                    registerData
                                            .getString("password")).apply();

                    if (!loggedIn) {
                        ToastHelper.show(activity, "เข้าระบบสำเร็จ",
                                1);
                    }

                    loggedIn = true;
                    // The main menu shows the username echoed by the server and uses "msg" as its
                    // credit text.
                    showMainMenu(json.getString("username"),
                            json.getString("msg"));

                } else {
                    ToastHelper.show(activity,
                            "ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง",
                            3);
                }
            } catch (Exception e) {
                ToastHelper.show(activity, e.getMessage(), 3);
            }
            // Dismissed again whatever the outcome, so progressDialog must have been set by an
            // earlier showProgress before this task finishes.
            progressDialog.dismiss();
            super.onPostExecute(json);
        }
    }

    /**
     * Shows a payment from a "ksher" object, which needs url, order, amount, api, token and topic.
     * The order is shown as text, and the amount is formatted with grouping and two decimals:
     * "1234.5" becomes 1,234.50 where the locale uses those separators.
     */
    public static void showKsherPayment(final JSONObject json) {
        try {
            if (MainScreen.dialog.isShowing()) {
                MainScreen.dialog.dismiss();
            }
            final String order_url = json.getString("url");
            MainScreen.orderId = json.getString("order");
            MainScreen.amount = json.getString("amount");
            MainScreen.apiName = json.getString("api");
            MainScreen.apiToken = json.getString("token");
            (MainScreen.dialog = new Dialog(MainScreen.activity))
                    .setCancelable(false);
            MainScreen.dialog.setContentView(R.layout.api_ksher);
            MainScreen.dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            final Drawable background = MainScreen.activity
                    .getDrawable(R.drawable.custom_dialog_backgroung);
            MainScreen.dialog.getWindow().setBackgroundDrawable(background);
            MainScreen.dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;
            ((TextView) MainScreen.dialog.findViewById(R.id.topic))
                    .setText(json.getString("topic"));
            ((TextView) MainScreen.dialog.findViewById(R.id.text_0))
                    .setText(MainScreen.orderId);
            ((TextView) MainScreen.dialog.findViewById(R.id.text_1))
                    .setText(String.format("%,.2f",
                            new Object[] { Float.parseFloat(amount) }));
            ((Button) MainScreen.dialog.findViewById(R.id.close))
                    .setOnClickListener(new CustomTabClickListener(
                            order_url));
            ((ImageView) MainScreen.dialog.findViewById(R.id.back))
                    .setOnClickListener(new CancelPaymentListener());
            MainScreen.dialog.show();
        } catch (final Exception err) {
            // orderId may already be set when a later field fails, so it is cleared to show that
            // no payment dialog is open.
            MainScreen.orderId = null;
            OpenVPNClient.showMessage(MainScreen.activity, err.getMessage(), "error");
        }
    }

    /**
     * Loads payment methods from payment_list with the saved credentials and shows them under the
     * user name and the "msg" credit text.
     */
    public static final class PaymentListTask extends
            AsyncTask<String, Void, JSONObject> {

        public final JSONObject doInBackground(String strings[]) {
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {
                URL url = new URL(baseUrl + "payment_list");

                String user = prefs.getString("usernameSM", String.valueOf(0));

                String pass = prefs.getString("passwordSM", String.valueOf(0));

                Map postData;
                postData = new LinkedHashMap();
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());
                postData.put("username", user);
                postData.put("password", pass);

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        public final void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The current screen is dismissed before the reply is checked, so after a failure only
            // the toast remains on screen.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                menuItems = new ArrayList();

                JSONArray bills = json.getJSONArray("payment");
                // Stored in paymentDetail before the status is checked, so a failure reply that
                // still carries "detail" updates it too.
                paymentDetail = json.getJSONObject("detail");

                for (int i = 0; i < bills.length(); i++) {
                    currentItem = bills.getJSONObject(i);
                    String billTitle = currentItem.getString("title");
                    String billText = currentItem.getString("text");
                    String billIcon = currentItem.getString("icon");

                    MenuItem item = new MenuItem(billTitle, billText,
                            billIcon, 0);
                    menuItems.add(item);
                }

                String msg = json.getString("msg");
                String user = json.getString("username");

                int stats = Integer.parseInt(json.getString("status"));

                if (stats < 1) {
                    ToastHelper.show(activity, msg, 3);
                } else {
                    dialog = new Dialog(activity);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.api_payment);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    Drawable drawable = activity.getDrawable(R.drawable.custom_dialog_backgroung);
                    dialog.getWindow().setBackgroundDrawable(drawable);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;

                    ListView listView = dialog.findViewById(R.id.list_view);
                    MenuItemAdapter adapter = new MenuItemAdapter(activity, R.layout.api_payment_list,
                            menuItems);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new PaymentItemClickListener());

                    TextView smileUser = dialog.findViewById(R.id.smile_user);
                    TextView smileCredit = dialog.findViewById(R.id.smile_credit);

                    smileUser.setText(user);
                    smileCredit.setText(msg);

                    ImageView button = dialog.findViewById(R.id.close);
                    button.setOnClickListener(new DismissDialogButtonListener());

                    ImageView back = dialog.findViewById(R.id.back);
                    back.setOnClickListener(new ReloadClickListener());

                    dialog.show();
                }

            } catch (Exception e2) {
                ToastHelper.show(activity, e2.getMessage(), 3);
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Fills one bill row from bills[i]. If the entry is missing or lacks "title" or "text", the
     * exception hides the row's whole group instead.
     */
    public static void fillBillRow(int i, int titleId, int textId, int groupId) {
        try {
            JSONObject bill = bills.getJSONObject(i);
            String title = bill.getString("title");
            String text = bill.getString("text");

            TextView titleTextView = dialog.findViewById(titleId);
            TextView textTextView;
            textTextView = dialog.findViewById(textId);
            titleTextView.setText(title);
            textTextView.setText(text);
        } catch (Exception e) {
            LinearLayout group = dialog.findViewById(groupId);
            group.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the main menu for the signed-in user, with credit text from the login reply. Its five
     * entries are fixed here, not sent by the server.
     */
    public static void showMainMenu(String user, String credit) {

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        try {

            menuItems = new ArrayList();

            // List positions 0 to 4 follow this add order, so reordering these lines changes which
            // position each entry reports to FileMenuClickListener. The text "false" hides the
            // body line, and the non-zero icon ids mean no URL is fetched.
            menuItems.add(new MenuItem("เติมเครดิต", "false", "false", R.drawable.ic_wallet));
            menuItems.add(new MenuItem("เช่าบัญชีวีพีเอ็น", "false", "false", R.drawable.ic_cloud));
            menuItems.add(new MenuItem("จัดการบัญชีวีพีเอ็น", "false", "false", R.drawable.ic_menu));
            menuItems.add(new MenuItem("ดาวน์โหลดไฟล์", "false", "false", R.drawable.download_ic));
            menuItems.add(new MenuItem("ออกจากระบบ", "false", "false", R.drawable.ic_off));

            dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.api_home);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            Drawable drawable = activity.getDrawable(R.drawable.custom_dialog_backgroung);
            dialog.getWindow().setBackgroundDrawable(drawable);
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;

            ListView listView = dialog.findViewById(R.id.list_view);
            MenuItemAdapter adapter = new MenuItemAdapter(activity, R.layout.api_home_list,
                    menuItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new FileMenuClickListener());

            TextView smileUser = dialog.findViewById(R.id.smile_user);
            TextView smileCredit = dialog.findViewById(R.id.smile_credit);

            smileUser.setText(user);
            smileCredit.setText(credit);

            ImageView button = dialog.findViewById(R.id.close);
            button.setOnClickListener(new HideDialogListener());

            dialog.show();

        } catch (Exception e) {
            ToastHelper.show(activity, e.getMessage(), 3);
        }
    }

    /**
     * Loads the purchasable servers from server_list and opens the purchase form. BuyAccountTask
     * later reads the spinner, fields and labels that this task stores in static fields.
     */
    public static final class ServerListTask extends
            AsyncTask<String, Void, JSONObject> {
        /**
         * Server names from "acclist", rebuilt on each result and used as the spinner's data.
         */
        public ArrayList accountList;

        public final JSONObject doInBackground(String strings[]) {
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {
                URL url = new URL(baseUrl + "server_list");

                Map postData;
                postData = new LinkedHashMap();
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());
                postData.put("username",
                        prefs.getString("usernameSM", String.valueOf(0)));
                postData.put("password",
                        prefs.getString("passwordSM", String.valueOf(0)));

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        public final void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                accountList = new ArrayList<String>();

                JSONArray bills = json.getJSONArray("acclist");
                priceList = json.getJSONObject("price");

                for (int i = 0; i < bills.length(); i++) {
                    currentItem = bills.getJSONObject(i);
                    String billTitle = currentItem.getString("name");

                    accountList.add(billTitle);
                }

                String msg = json.getString("msg");
                String user = json.getString("username");

                int stats = Integer.parseInt(json.getString("status"));

                if (stats < 1) {
                    ToastHelper.show(activity, msg, 3);

                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    dialog = new Dialog(activity);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.api_server);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    Drawable drawable = activity.getDrawable(R.drawable.custom_dialog_backgroung);
                    dialog.getWindow().setBackgroundDrawable(drawable);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;

                    serverSpinner = dialog.findViewById(R.id.sm_server);

                    buyUserField = dialog.findViewById(R.id.buyuser);
                    buyPassField = dialog.findViewById(R.id.buypass);
                    buyDayField = dialog.findViewById(R.id.buyday);

                    ArrayAdapter<String> serverAdapter = new ArrayAdapter<String>(activity,
                            android.R.layout.simple_spinner_dropdown_item, accountList);
                    serverSpinner.setAdapter(serverAdapter);

                    userLabel = dialog.findViewById(R.id.smile_user);
                    creditLabel = dialog.findViewById(R.id.smile_credit);

                    userLabel.setText(user);
                    creditLabel.setText(msg);

                    Button button_price = dialog.findViewById(R.id.button_price);
                    // The buy button starts disabled. The text watcher attached to the day field
                    // is given this button.
                    button_price.setEnabled(false);
                    button_price.setOnClickListener(new CreateAccountClickListener());

                    final ImageView close = dialog.findViewById(R.id.close);
                    close.setOnClickListener(new ServerListCloseListener());
                    final ImageView back = dialog.findViewById(R.id.back);
                    back.setOnClickListener(new ResetDialogButtonListener());

                    AmountTextWatcher textWatcher = new AmountTextWatcher(button_price);
                    buyDayField.addTextChangedListener(textWatcher);

                    dialog.show();
                }

            } catch (Exception e) {
                ToastHelper.show(activity, e.getMessage(), 3);
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Loads management actions for one VPN account. strings[0] is the URL and strings[1] the VPN
     * user.
     */
    public static final class ManageVpnTask extends
            AsyncTask<String, Void, JSONObject> {

        public final JSONObject doInBackground(String strings[]) {
            JSONObject resultJson = null;
            HttpURLConnection client = null;
            try {

                String user = prefs.getString("usernameSM", String.valueOf(0));

                String pass = prefs.getString("passwordSM", String.valueOf(0));

                URL url = new URL(strings[0]);

                Map postData;
                postData = new LinkedHashMap();
                postData.put("appName", getAppLabel());
                postData.put("appVersionCode", getVersionCode());
                postData.put("username", user);
                postData.put("password", pass);
                postData.put("uservpn", strings[1]);

                StringBuilder postDataBuilder = new StringBuilder();
                for (Object o : postData.entrySet()) {
                    Map.Entry param = (Map.Entry) o;
                    if (postDataBuilder.length() != 0)
                        postDataBuilder.append('&');
                    postDataBuilder.append((String) param.getKey());
                    postDataBuilder.append('=');
                    postDataBuilder.append(URLEncoder.encode(String
                            .valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postDataBuilder.toString().getBytes(
                        "UTF-8");

                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                client.setRequestProperty("Content-Length",
                        String.valueOf(postDataBytes.length));
                client.setDoOutput(true);
                client.getOutputStream().write(postDataBytes);

                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));

                char[] buffer = new char[1024];
                for (int c; (c = reader.read(buffer, 0, 1024)) > 0;)
                    result.append(buffer, 0, c);

                resultJson = new JSONObject(result.toString());

            } catch (Exception e) {
                // a failed request yields a null result
            } finally {

                client.disconnect();
            }
            return resultJson;
        }

        public final void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {

                menuItems = new ArrayList();

                JSONArray bills = json.getJSONArray("manage");
                // The loop below uses its own local variable for entries, so currentItem still
                // holds this "detail" object after the loop.
                currentItem = json.getJSONObject("detail");

                for (int i = 0; i < bills.length(); i++) {
                    JSONObject jObj = bills.getJSONObject(i);
                    String billTitle = jObj.getString("name");
                    String billText = jObj.getString("text");
                    String billIcon = jObj.getString("icon");

                    MenuItem item = new MenuItem(billTitle, billText,
                            billIcon, 0);
                    menuItems.add(item);
                }

                String msg = json.getString("msg");
                String user = json.getString("username");

                int stats = Integer.parseInt(json.getString("status"));

                if (stats < 1) {
                    ToastHelper.show(activity, msg, 3);
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String title = json.getString("title");

                    dialog = new Dialog(activity);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.api_manage);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    Drawable drawable = activity.getDrawable(R.drawable.custom_dialog_backgroung);
                    dialog.getWindow().setBackgroundDrawable(drawable);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;

                    ListView listView = dialog.findViewById(R.id.list_view);
                    MenuItemAdapter adapter = new MenuItemAdapter(activity, R.layout.api_manage_list,
                            menuItems);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new ServiceItemClickListener());

                    TextView smileUser = dialog.findViewById(R.id.smile_user);
                    TextView smileCredit = dialog.findViewById(R.id.smile_credit);
                    smileUser.setText(user);
                    smileCredit.setText(msg);

                    TextView title_txt = dialog.findViewById(R.id.title);
                    title_txt.setText(title);

                    ImageView button = dialog.findViewById(R.id.close);
                    button.setOnClickListener(new CloseDialogListener());

                    ImageView back = dialog.findViewById(R.id.back);
                    // hideBackButton is static and keeps hiding this arrow until init clears it.
                    if (hideBackButton) {
                        back.setVisibility(View.GONE);
                    }
                    back.setOnClickListener(new SshUserListClickListener());

                    dialog.show();
                }

            } catch (Exception e) {
                ToastHelper.show(activity, e.getMessage(), 3);
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Builds the registration form, prefilled with the username and email from registerData. A
     * missing username throws before the email is set, and the empty catch leaves both fields
     * blank. The two password fields always start empty.
     */
    public static void showRegister() {
        if (MainScreen.dialog.isShowing()) {
            MainScreen.dialog.dismiss();
        }
        (MainScreen.dialog = new Dialog(MainScreen.activity))
                .setCancelable(false);
        MainScreen.dialog.setContentView(R.layout.api_register);
        MainScreen.dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        final Drawable drawable = MainScreen.activity.getDrawable(
                R.drawable.custom_dialog_backgroung);
        MainScreen.dialog.getWindow().setBackgroundDrawable(drawable);
        MainScreen.dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;
        final EditText user = MainScreen.dialog.findViewById(R.id.username);
        final EditText email = MainScreen.dialog.findViewById(R.id.email);
        final EditText pass = MainScreen.dialog.findViewById(R.id.password);
        final EditText cn_pass = MainScreen.dialog.findViewById(R.id.cn_password);
        try {
            user.setText(MainScreen.registerData.getString("username"));
            email.setText(MainScreen.registerData.getString("email"));
        } catch (final JSONException ex) {
        }
        final Button button = MainScreen.dialog.findViewById(R.id.continu);
        button.setOnClickListener(new SubmitClickListener(user, email, pass, cn_pass));
        final ImageView close = MainScreen.dialog.findViewById(R.id.close);
        close.setOnClickListener(new ClosePopupListener());
        final ImageView back = MainScreen.dialog.findViewById(R.id.back);
        back.setOnClickListener(new BackToLoginListener());
        MainScreen.dialog.show();
    }

    /**
     * Uses a local dialog rather than the shared field, so it opens above the current screen
     * without replacing it. The dismiss listener is given this local instance.
     */
    public static void showDownloadSuccess(String msg) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.success_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        Drawable drawable = activity.getDrawable(R.drawable.custom_dialog_backgroung);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;

        Button no = dialog.findViewById(R.id.no);
        TextView title_txt = dialog.findViewById(R.id.title);
        TextView text_txt = dialog.findViewById(R.id.message);

        title_txt.setText("Dowoad File Success");
        text_txt.setText(msg);

        no.setOnClickListener(new DialogDismissOnClickListener(dialog));
        dialog.show();
    }

    /**
     * Returns the installed version code, or 0 when the package lookup fails, and works it out
     * again on every call.
     */
    public static int getVersionCode() {
        versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Creates a new progress dialog on every call and stores it in progressDialog. It is
     * cancelable, so the user can close it while the task keeps running; the result still arrives
     * and builds its screen.
     */
    public static void showProgress(String msg) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Dismisses the shared screen and asks for confirmation in an alert that cannot be cancelled,
     * so one of its two buttons must be pressed. Each button gets its own listener built from the
     * same items and topic, and the platform passes the id of the pressed button to that listener.
     */
    public static void showConfirmDialog(String topic, String text, String items) {

        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_menu);
        builder.setTitle(topic);
        builder.setMessage(text);
        builder.setNegativeButton("ยกเลิก", new PaymentConfirmDialogListener(items, topic));
        builder.setPositiveButton("ตกลง", new PaymentConfirmDialogListener(items, topic));
        builder.setCancelable(false);
        builder.show();

    }

}
