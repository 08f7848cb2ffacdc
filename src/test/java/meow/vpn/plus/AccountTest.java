/*
 * Drives the account dialogs of the main screen end to end against the test server held by
 * AppHarness. Each test launches the app and opens the account item. It then polls until dialogs,
 * toasts and list rows appear, because the app answers server requests asynchronously. Results are
 * checked both in the views and in the server's own records. Every test uses a fresh user name, so
 * data that other tests leave on the shared server does not interfere.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.vpn.MainScreen;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.alrolin.openvpn.OpenVPNClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** J10 account, J11 top up, J12 rent, J13 manage, J14 download, through the account item of the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final AppHarness harness = new AppHarness();
    private final StandInServer server = harness.server;
    /**
     * Base 36 of the nano clock gives each test instance its own user name: "u" followed by a
     * short mix of digits and letters.
     */
    private final String name = "u" + Long.toString(System.nanoTime(), 36);
    /**
     * Set by openAccount; the tests read its preferences and the intents it starts.
     */
    private OpenVPNClient client;

    /** Launches the app and taps the account item of the bottom bar. */
    private Dialog openAccount() throws Exception {
        client = ConfigUpdateTest.launch(harness);
        // Tag 2 marks the account item of the bottom bar; the login dialog appearing shows that it
        // opened.
        client.findViewById(R.id.bottomNavigation).findViewWithTag(2).performClick();
        return await(R.id.login);
    }

    /** Waits until the newest dialog on screen has the view and returns the dialog. */
    private Dialog await(int id) throws InterruptedException {
        assertTrue(harness.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a dialog that is showing counts, so a closed dialog that still holds the view
            // does not end the wait early.
            return d != null && d.isShowing() && d.findViewById(id) != null;
        }));
        return ShadowDialog.getLatestDialog();
    }

    /** Does the action and returns the text of the toast it leads to. */
    private String toast(Runnable action) throws InterruptedException {
        // Clearing first means a toast from an earlier step can't satisfy the wait.
        ShadowToast.reset();
        action.run();
        assertTrue(harness.waitFor(() -> ShadowToast.shownToastCount() > 0));
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static String text(Dialog d, int id) {
        return d.findViewById(id) == null ? null : ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The titles of the rows the newest dialog lists. */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // An absent or hidden list gives no titles, so pick() keeps waiting until the menu is
        // shown.
        for (int i = 0; list != null && list.isShown() && i < list.getCount(); i++) {
            titles.add(((MainScreen.MenuItem) list.getItemAtPosition(i)).title);
        }
        return titles;
    }

    /** Waits for the newest dialog to list a row with this title and taps it. */
    private void pick(String title) throws InterruptedException {
        assertTrue(harness.waitFor(() -> titles().contains(title)));
        int row = titles().indexOf(title);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Clicks through the adapter with the row index as both position and id, as a tap on that
        // row would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** A VPN account of the user on the server, as renting makes one. */
    private StandInServer.VpnAccount account(String user, String on) {
        // The account is filed under the test's user and expires one day from now.
        return harness.addAccount(name, user, "vpass", on, System.currentTimeMillis() + StandInServer.DAY_MS);
    }

    /** Logs a new user with this much credit in through the login dialog. */
    private void login(double credit) throws Exception {
        // The user is created directly on the server, so the login path runs without the register
        // and OTP steps.
        server.addUser(name, name + "@mail.invalid", "pass-" + name);
        server.addCredit(name, credit);
        Dialog login = openAccount();
        type(login, R.id.username, name);
        type(login, R.id.password, "pass-" + name);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void loginRefusesWrongPasswordAndRegisteringNeedsTheMailedOtp() throws Exception {
        Dialog login = openAccount();
        type(login, R.id.username, name);
        type(login, R.id.password, "secret1");
        // A user who isn't registered yet fails like a wrong password, and the dialog stays open
        // for another try.
        assertEquals("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง", toast(() -> login.findViewById(R.id.login).performClick()));
        assertTrue(login.isShowing());

        login.findViewById(R.id.register).performClick();
        Dialog register = await(R.id.cn_password);
        type(register, R.id.username, name);
        type(register, R.id.email, name + "@mail.invalid");
        type(register, R.id.password, "secret1");
        type(register, R.id.cn_password, "secret2");
        assertEquals("Passwords do not match", toast(() -> register.findViewById(R.id.continu).performClick()));
        type(register, R.id.cn_password, "secret1");
        register.findViewById(R.id.continu).performClick();
        Dialog otp = await(R.id.otp_password);
        // The OTP and its reference come from the server's log line for this user: the first regex
        // group is the digits, the second the reference.
        String mail = server.log.stream().filter(l -> l.contains("for user " + name)).findFirst().get();
        String code = mail.replaceAll(".*OTP (\\d+) \\(ref (\\w+)\\).*", "$1");
        assertTrue(text(otp, R.id.cord).endsWith(mail.replaceAll(".*\\(ref (\\w+)\\).*", "$1")));

        // The wrong code is chosen so that it can never equal the real one.
        type(otp, R.id.otp_password, code.equals("000000") ? "000001" : "000000");
        assertTrue(toast(() -> otp.findViewById(R.id.confirm).performClick()).startsWith("Wrong OTP"));
        assertTrue(otp.isShowing());
        type(otp, R.id.otp_password, code);
        otp.findViewById(R.id.confirm).performClick();
        // Registering through the OTP also logs the user in, so the menu shows the new user with
        // no credit.
        Dialog menu = await(R.id.smile_credit);
        assertEquals(name, text(menu, R.id.smile_user));
        assertEquals("Credit 0.00 THB", text(menu, R.id.smile_credit));
        assertEquals(name, PreferenceManager.getDefaultSharedPreferences(client).getString("usernameSM", null));

        pick("ออกจากระบบ");
        // Logging out brings back the login dialog with the user name still filled in.
        assertEquals(name, text(await(R.id.login), R.id.username));
    }

    @Test
    public void topUpChecksTheFormsCancelsAndPollsUntilPaid() throws Exception {
        login(0);
        pick("เติมเครดิต");
        // A payment form of input type url gets a URL field.
        assertTrue(harness.waitFor(() -> titles().contains("Voucher")));
        // The form's input type is changed in the loaded payment data before the row is picked, so
        // the dialog built from it gets a URL field.
        MainScreen.paymentDetail.getJSONObject("Voucher").put("type", "url");
        pick("Voucher");
        Dialog refer = await(R.id.ic_mony);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
                ((EditText) refer.findViewById(R.id.addcredit)).getInputType());
        Runnable redeem = () -> refer.findViewById(R.id.confirm).performClick();
        assertEquals("ข้อมูลยืนยันไม่ถูกต้อง", toast(redeem));
        type(refer, R.id.addcredit, "V-" + name);
        assertEquals("Voucher V-" + name + " is not valid", toast(redeem));
        // Once the server knows the voucher, the same code adds 50 to the credit shown in the
        // menu.
        server.addVoucher("V-" + name, 50);
        redeem.run();
        assertTrue(harness.waitFor(() -> "Credit 50.00 THB".equals(text(ShadowDialog.getLatestDialog(), R.id.smile_credit))));

        pick("เติมเครดิต");
        pick("QR payment");
        Dialog form = await(R.id.price);
        assertEquals("Pay", text(form, R.id.confirm));
        Runnable pay = () -> form.findViewById(R.id.confirm).performClick();
        // The checks come in this order: an empty amount, an amount under 1, then a time without a
        // colon such as "1230".
        assertEquals("กรุณาระบุจำนวนเงิน", toast(pay));
        type(form, R.id.price, "0");
        assertEquals("ระบุจำนวนเงินอย่างน้อย 1บาท", toast(pay));
        type(form, R.id.price, "150");
        type(form, R.id.addcredit, "1230");
        assertEquals("กรุณาระบุเวลาให้ถูกต้อง", toast(pay));
        type(form, R.id.addcredit, "12:30");
        pay.run();
        Dialog order = await(R.id.text_0);
        StandInServer.Order first = server.orders.get(text(order, R.id.text_0));
        // The order dialog shows the order id in text_0, which is also the key of the server's
        // order map.
        assertEquals("150.00", text(order, R.id.text_1));
        order.findViewById(R.id.back).performClick();
        // Picking again waits for the menu to come back, and by then the back button has cancelled
        // the first order.
        pick("QR payment");
        assertEquals("CANCELLED", first.state);
        Dialog form2 = await(R.id.price);
        type(form2, R.id.price, "1500");
        type(form2, R.id.addcredit, "12:45");
        form2.findViewById(R.id.confirm).performClick();
        Dialog order2 = await(R.id.text_0);
        // Amounts are shown with thousands grouping, so 1500 appears as "1,500.00".
        assertEquals("1,500.00", text(order2, R.id.text_1));
        String id = text(order2, R.id.text_0);
        order2.findViewById(R.id.close).performClick();
        Intent tab = shadowOf(client).getNextStartedActivity();
        // Closing the order dialog opens this order's payment page in a browser intent.
        assertEquals(server.url() + "/ksher/pay/" + id, tab.getDataString());
        // Back from the browser: the screen restarts and polls the order.
        new Instrumentation().callActivityOnStop(client);
        new Instrumentation().callActivityOnStart(client);
        // After the restart the app polls the order, and the dialog stays while the server still
        // reports it unpaid.
        Thread.sleep(300);
        AppHarness.idle();
        assertTrue(order2.isShowing());
        assertTrue(server.markPaid(id));
        Dialog done = await(R.id.text);
        assertEquals("เติมเงิน 1,500.00 บาทสำเร็จ", text(done, R.id.text));
        // Server credit is kept in hundredths: 50 from the voucher plus 1500 paid is 1550.00,
        // stored as 155000.
        assertEquals(155000, server.users.get(name).credit);
    }

    @Test
    public void rentShowsThePriceRefusesTooLittleCreditAndTakesCredit() throws Exception {
        login(100);
        pick("เช่าบัญชีวีพีเอ็น");
        Dialog rent = await(R.id.button_price);
        Spinner servers = rent.findViewById(R.id.sm_server);
        Button buy = rent.findViewById(R.id.button_price);
        // Row 2 of the server spinner is TH1, which the server treats as full.
        assertEquals("TH1", servers.getItemAtPosition(2));
        // Buying stays disabled while the form is empty.
        assertEquals(false, buy.isEnabled());
        servers.setSelection(2);
        // Typing days while a full server is selected shows a toast, clears the days and leaves
        // the price at zero.
        assertEquals("Server TH1 is full, pick another one", toast(() -> type(rent, R.id.buyday, "3")));
        assertEquals("", text(rent, R.id.buyday));
        assertEquals("เช่าวีพีเอ็น ราคา 0.00 บาท", buy.getText().toString());
        servers.setSelection(0);
        type(rent, R.id.buyuser, "v" + name);
        type(rent, R.id.buypass, "vpass");
        type(rent, R.id.buyday, "5");
        // 5 days cost 150.00, which is 30.00 a day.
        assertEquals("เช่าวีพีเอ็น ราคา 150.00 บาท", buy.getText().toString());
        assertTrue(buy.isEnabled());
        // The price is checked against the credit before buying: 150.00 is needed and 100.00 is
        // held.
        assertEquals("Not enough credit: 150.00 THB needed, Credit 100.00 THB", toast(buy::performClick));
        type(rent, R.id.buyday, "2");
        buy.performClick();
        Dialog bill = await(R.id.btc);
        // Row 0 of the spinner is SG1, the server named on the bill.
        assertEquals("SG1", text(bill, R.id.server));
        assertEquals("v" + name, text(bill, R.id.uservpn));
        assertEquals("60.00", text(bill, R.id.btc));
        // 2 days cost 60.00 and leave 40.00 of the 100.00 credit, stored on the server as 4000.
        assertEquals(4000, server.users.get(name).credit);
        assertEquals("SG1", server.accounts.get("v" + name).server);
    }

    @Test
    public void manageItemsOfEachStyleReachABill() throws Exception {
        login(100);
        StandInServer.VpnAccount account = account("m" + name, "SG1");
        pick("จัดการบัญชีวีพีเอ็น");
        pick(account.user);
        // An item of input type time gets a time field; one of type url gets a URL field.
        assertTrue(harness.waitFor(() -> titles().contains("Renew")));
        // As in the top-up test, the item's input type is changed in the loaded data before the
        // row is picked.
        MainScreen.currentItem.getJSONObject("Renew").put("type", "time");
        pick("Renew");
        Dialog input = await(R.id.calculate);
        assertEquals(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME,
                ((EditText) input.findViewById(R.id.input)).getInputType());
        View confirm = input.findViewById(R.id.confirm);
        assertEquals("ราคา 0.00 บาท", text(input, R.id.calculate));
        // Input that isn't a number is toasted back with the typed text, cleared, and leaves
        // Confirm disabled.
        assertTrue(toast(() -> type(input, R.id.input, "2x")).contains("2x"));
        assertEquals("", text(input, R.id.input));
        assertEquals(false, confirm.isEnabled());
        type(input, R.id.input, "2");
        assertEquals("ราคา 60.00 บาท", text(input, R.id.calculate));
        confirm.performClick();
        // Confirm opens a confirmation dialog, which is answered here by tapping its button.
        ConfigUpdateTest.tap("ตกลง");
        Dialog bill = await(R.id.topic);
        assertEquals("Renewal", text(bill, R.id.topic));
        assertEquals("60.00 THB", text(bill, R.id.text_2));
        // 2 units at 30.00 cost 60.00, leaving 40.00 of 100.00, stored as 4000.
        assertEquals(4000, server.users.get(name).credit);

        bill.findViewById(R.id.close).performClick();
        assertTrue(harness.waitFor(() -> titles().contains("Change password")));
        MainScreen.currentItem.getJSONObject("Change password").put("type", "url");
        pick("Change password");
        Dialog password = await(R.id.input);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
                ((EditText) password.findViewById(R.id.input)).getInputType());
        // An empty input is refused with a toast; the dialog is then left with back, so nothing
        // changes.
        assertEquals("ช่อง Input ว่างเปล่า", toast(() -> password.findViewById(R.id.confirm).performClick()));
        password.findViewById(R.id.back).performClick();

        pick("Move server");
        Dialog move = await(R.id.list);
        Spinner to = move.findViewById(R.id.list);
        // A move to the server the account is already on is refused; row 1 of the list is SG2.
        assertEquals("The account is on SG1 already", toast(() -> move.findViewById(R.id.confirm).performClick()));
        to.setSelection(1);
        move.findViewById(R.id.confirm).performClick();
        ConfigUpdateTest.tap("ตกลง");
        assertEquals("Server moved", text(await(R.id.topic), R.id.topic));
        assertEquals("SG2", account.server);

        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        // A second account is added first, so the account list still has a row to show after the
        // delete.
        StandInServer.VpnAccount other = account("k" + name, "SG1");
        pick("Delete account");
        assertTrue(harness.waitFor(() -> ConfigUpdateTest.shown("ตกลง") != null));
        ConfigUpdateTest.tap("ตกลง");
        // Nothing is left to manage: the account list shows again, without the deleted account.
        assertTrue(harness.waitFor(() -> titles().contains(other.user)));
        assertFalse(titles().contains(account.user));
        assertEquals(null, server.accounts.get(account.user));
    }

    @Test
    public void downloadAsksForStorageThenSavesTheOvpnUnderHomeNet() throws Exception {
        login(0);
        StandInServer.VpnAccount account = account("d" + name, "SG2");
        pick("ดาวน์โหลดไฟล์");
        AppHarness.idle();
        // Without storage permission the app asks for it with request code 1 and stays on the
        // menu.
        assertEquals(1, shadowOf(client).getLastRequestedPermission().requestCode);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.smile_credit).isShown());

        shadowOf(harness.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick("ดาวน์โหลดไฟล์");
        Dialog download = await(R.id.download_file);
        ((Spinner) download.findViewById(R.id.pro_smile)).setSelection(1);
        // A download that the server refuses (the password changed since the list came) says so and saves nothing.
        account.pass = "changed";
        assertEquals("ดาวน์โหลดไฟล์ไม่สำเร็จ", toast(() -> download.findViewById(R.id.download_file).performClick()));
        assertEquals(null, ConfigUpdateTest.shown("Dowoad File Success"));
        account.pass = "vpass";
        download.findViewById(R.id.download_file).performClick();
        // The file goes to Download/HomeNet on external storage and is named after the VPN user
        // and the chosen profile.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/HomeNet/" + account.user + "-DTAC.ovpn");
        assertTrue(harness.waitFor(() -> ConfigUpdateTest.shown("Dowoad File Success") != null));
        assertTrue(ConfigUpdateTest.texts(ConfigUpdateTest.shown("Dowoad File Success")).stream()
                .anyMatch(t -> t.endsWith(file.getPath())));
        String ovpn = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The saved file carries the remote line for the account's server and the host name of the
        // chosen profile.
        assertTrue(ovpn.contains("remote vpn2.invalid 443"));
        assertTrue(ovpn.contains("dtac.sni.invalid"));
    }
}
