// Stand-in for the app's servers, which can't be reached here: the account API behind MainScreen.baseUrl
// (server + "/api/"), the config server behind UpdateManager (server + "/config"), the connected check
// (server + "/check"), the .ovpn download (server + "/config/ovpn"), the VPN servers' login check (server +
// "/vpn/login", asked by the tunnel engine stand-in) and the payment gateway's order store (server + "/ksher",
// used by payment.ksher_api). One small HTTP server on 127.0.0.1 at a port it picks, with real
// state: users only exist after register + OTP (or a test's addUser), credit, payment orders, rented VPN accounts
// with their expiry. Servers, prices, SIMs, payment methods and apps are seed data. Tests and the README start run
// it and set System.setProperty("meow.server", url()); the app itself never starts it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer implements HttpHandler {
    /** The key the app decrypts config-server replies with. */
    public static final String REPLY_KEY = "password";
    public static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static StandInServer current;

    /** A VPN server; price per day in satang, -1 when it is not for rent. */
    public record Server(String name, String host, long price, int limit) {
    }

    private record Pending(String user, String email, String pass, String code, String ref) {
    }

    public static final class User {
        public final String name;
        public final String email;
        public final String password;
        public long credit;

        User(String name, String email, String password) {
            this.name = name;
            this.email = email;
            this.password = password;
        }
    }

    /** A rented VPN account. */
    public static final class VpnAccount {
        public String owner;
        public String user;
        public String pass;
        public String server;
        public long expires;
    }

    /** A payment order in the gateway store; state is PENDING, PAID or CANCELLED. */
    public static final class Order {
        public String id;
        public String user;
        public long amount;
        public String token;
        public String state = "PENDING";
    }

    // Seed data: servers, plans (name, AutoLogin), SIMs (name, proxy host), payment methods, apps.
    public final Map<String, Server> servers = new LinkedHashMap<>();
    /** Users online per server, as the config server reports them. */
    public final Map<String, Integer> online = new LinkedHashMap<>();
    private final String[][] plans = { { "Free", "true" }, { "VIP", "false" } };
    private final String[][] sims = { { "TRUE", "true.sni.invalid" }, { "DTAC", "dtac.sni.invalid" },
            { "AIS", "ais.sni.invalid" } };
    private final String[][] apps = {
            { "Sample app 1", "Check the speed of your line", "https://store.invalid/apps/sample-app-1" },
            { "Sample app 2", "Private DNS switcher", "https://store.invalid/apps/sample-app-2" } };

    // State.
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, VpnAccount> accounts = new TreeMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Pending> pending = new LinkedHashMap<>();
    private final Map<String, Long> vouchers = new LinkedHashMap<>();
    /** What the server "sent": OTP mails and other notes. Tests read it. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public int configVersion = 1;
    public int appVersion = 1;
    public int limitTimeHours = 24;
    public boolean garbled;
    private int orderSeq;
    /** Key of the config texts (sent to the app as passEn) and the autologin account the configs carry. */
    private final String passEn = StandInCrypto.randomHex(16);
    private final String autoUser = "free" + StandInCrypto.randomHex(3);
    private final String autoPass = StandInCrypto.randomHex(8);

    private final HttpServer http;
    private final ExecutorService executor;

    private StandInServer() throws IOException {
        for (Server s : new Server[] { new Server("SG1", "vpn1.invalid", 3000, 50),
                new Server("SG2", "vpn2.invalid", 2500, 30), new Server("TH1", "vpn3.invalid", -1, 20) }) {
            servers.put(s.name(), s);
        }
        online.put("SG1", 12);
        online.put("SG2", 5);
        online.put("TH1", 20);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a fresh server (empty state) and makes it the current one. */
    public static synchronized StandInServer start() {
        try {
            current = new StandInServer();
            return current;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server started last, starting one if none runs. */
    public static synchronized StandInServer get() {
        return current != null ? current : start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (StandInServer.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    public static void main(String[] args) {
        StandInServer s = start();
        System.out.println("stand-in server at " + s.url() + " (run the app with -Dmeow.server=" + s.url() + ")");
    }

    // ---- Test hooks: only tests call these, the app never does. ----

    /** The gateway reports the order paid and the account server credits its user. False if not pending. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.state.equals("PENDING")) {
            return false;
        }
        o.state = "PAID";
        users.get(o.user).credit += o.amount;
        note("order " + o.id + " paid: " + money(o.amount) + " THB to " + o.user);
        return true;
    }

    public synchronized User addUser(String name, String email, String password) {
        User u = new User(name, email, password);
        users.put(name, u);
        return u;
    }

    public synchronized void addCredit(String user, double baht) {
        users.get(user).credit += Math.round(baht * 100);
    }

    public synchronized void addVoucher(String code, double baht) {
        vouchers.put(code, Math.round(baht * 100));
    }

    public synchronized void setGarbled(boolean garbled) {
        this.garbled = garbled;
    }

    public synchronized void bumpVersion() {
        configVersion++;
    }

    public synchronized void setOnline(String server, int online) {
        this.online.put(server, online);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Object reply;
            synchronized (this) {
                reply = route(path, method, q, ex.getRequestHeaders().getFirst("Authorization"));
            }
            if (reply instanceof Object[]) {
                Object[] r = (Object[]) reply;
                code = (Integer) r[0];
                type = (String) r[1];
                reply = r[2];
            }
            if (reply instanceof byte[]) {
                body = (byte[]) reply;
            } else if (reply instanceof JSONObject) {
                body = ascii(reply.toString()).getBytes(StandardCharsets.UTF_8);
            } else {
                body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A JSONObject/String reply, or {code, content type, body}. */
    private Object route(String path, String method, Map<String, String> q, String auth) throws Exception {
        if (path.equals("/config")) {
            return configReply(q);
        } else if (path.equals("/check")) {
            return reply(200, "text/plain; charset=utf-8", StandInCrypto.encrypt(REPLY_KEY, checkJson().toString()));
        } else if (path.equals("/config/ovpn")) {
            return ovpnDownload(q);
        } else if (path.equals("/vpn/login")) {
            return vpnLogin(q.get("user"), q.get("pass"));
        } else if (path.startsWith("/ksher/pay/")) {
            return paymentPage(path.substring("/ksher/pay/".length()));
        } else if (path.startsWith("/ksher/")) {
            return gateway(path.substring("/ksher/".length()), method, auth);
        } else if (path.startsWith("/icon/")) {
            return reply(200, "image/png", icon());
        } else if (path.startsWith("/api/ch_exp/")) {
            return chExp(path.substring("/api/ch_exp/".length()).split("/")[0]);
        } else if (path.startsWith("/api/")) {
            return api(path.substring("/api/".length()), q);
        }
        return reply(404, "text/plain; charset=utf-8", "not found: " + path);
    }

    private static Object[] reply(int code, String type, Object body) {
        return new Object[] { code, type, body };
    }

    // ---- Config server ----

    private Object configReply(Map<String, String> q) throws JSONException {
        String text;
        if (garbled) {
            // Not a valid encryption of anything: the app's decrypt fails.
            text = java.util.Base64.getEncoder().encodeToString(StandInCrypto.randomBytes(48));
        } else if ("true".equals(q.get("OVPN"))) {
            text = StandInCrypto.encrypt(REPLY_KEY, ovpnJson().toString());
        } else {
            text = StandInCrypto.encrypt(REPLY_KEY, versionJson().toString());
        }
        return reply(200, "text/plain; charset=utf-8", text);
    }

    public JSONObject versionJson() throws JSONException {
        JSONObject online = new JSONObject();
        for (Server s : servers.values()) {
            int n = this.online.getOrDefault(s.name(), 0);
            online.put(s.name(), new JSONObject().put("online", n).put("limit", s.limit())
                    .put("text", "Online " + n + "/" + s.limit()));
        }
        return new JSONObject().put("version", configVersion).put("title", "Config version " + configVersion)
                .put("message", "New server list: " + String.join(", ", servers.keySet())).put("online", online);
    }

    public JSONObject ovpnJson() throws JSONException {
        JSONArray files = new JSONArray();
        for (String[] plan : plans) {
            for (String[] sim : sims) {
                for (Server s : servers.values()) {
                    JSONObject f = new JSONObject().put("name", plan[0] + " " + sim[0] + " " + s.name())
                            .put("server", StandInCrypto.encrypt(passEn, "remote " + s.host() + " 443"));
                    if (s.name().equals("SG2")) {
                        f.put("ProxyHost", StandInCrypto.encrypt(passEn, "proxy2.invalid"));
                        f.put("ProxyPort", StandInCrypto.encrypt(passEn, "8080"));
                    } else if (s.name().equals("TH1")) {
                        f.put("Port", "1194");
                        f.put("Remote", StandInCrypto.encrypt(passEn, "vpn3b.invalid"));
                    }
                    files.put(f);
                }
            }
        }
        JSONArray status = new JSONArray();
        for (String[] plan : plans) {
            status.put(new JSONObject().put("name", plan[0]).put("AutoLogin", Boolean.parseBoolean(plan[1])));
        }
        JSONArray simArray = new JSONArray();
        for (String[] sim : sims) {
            simArray.put(new JSONObject().put("name", sim[0])
                    .put("Payload", StandInCrypto.encrypt(passEn, "CONNECT [host_port] HTTP/1.1[crlf]Host: "
                            + sim[1] + "[crlf][crlf]"))
                    .put("Host", StandInCrypto.encrypt(passEn, sim[1])));
        }
        JSONObject ovpnFile = new JSONObject().put("AutoLogin", StandInCrypto.encrypt(passEn, configText(false)))
                .put("NotLogin", StandInCrypto.encrypt(passEn, configText(true)));
        return new JSONObject().put("name", autoUser).put("word", autoPass)
                .put("message", "Config version " + configVersion + ": " + files.length() + " profiles")
                .put("ovpnFile", ovpnFile).put("passEn", passEn).put("pass-file", autoUser + "\n" + autoPass)
                .put("files", files).put("status", status).put("sim", simArray);
    }

    /**
     * The shared config: the app puts the file's server line in place of "remote 127.0.0.1 443" and the SIM's
     * host in place of "@proxy-host.example". Account-locked (NotLogin) configs ask for a user and password.
     */
    private static String configText(boolean accountLocked) {
        return "client\ndev tun\nproto tcp\nremote 127.0.0.1 443\nresolv-retry infinite\nnobind\n"
                + "setenv UV_HOST @proxy-host.example\ncipher AES-256-CBC\n"
                + (accountLocked ? "auth-user-pass\n" : "") + "verb 3\n";
    }

    public JSONObject checkJson() throws JSONException {
        return new JSONObject()
                .put("UnitID", new JSONObject().put("inter", "unit-inter-1").put("openApp", "unit-open-1")
                        .put("Reward", "unit-reward-1"))
                .put("limitTime", limitTimeHours).put("version", appVersion).put("title", "App version " + appVersion)
                .put("message", "A new app version is out").put("link", "https://store.invalid/apps/vpn-client")
                .put("playstore", true);
    }

    private Object ovpnDownload(Map<String, String> q) {
        VpnAccount acc = accounts.get(q.get("user"));
        String simHost = null;
        for (String[] sim : sims) {
            if (sim[0].equals(q.get("sim"))) {
                simHost = sim[1];
            }
        }
        if (acc == null || !acc.pass.equals(q.get("pass"))) {
            return reply(403, "text/plain; charset=utf-8", "wrong VPN user or password");
        }
        if (simHost == null) {
            return reply(404, "text/plain; charset=utf-8", "no such profile: " + q.get("sim"));
        }
        String text = configText(true).replace("remote 127.0.0.1 443", "remote " + servers.get(acc.server).host() + " 443")
                .replace("@proxy-host.example", simHost);
        return reply(200, "application/x-openvpn-profile", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The VPN servers' login check: the free login of the config reply, or a rented account's until it expires. */
    private Object vpnLogin(String user, String pass) {
        VpnAccount acc = accounts.get(user);
        boolean accepted = autoUser.equals(user) && autoPass.equals(pass)
                || acc != null && acc.pass.equals(pass) && acc.expires > System.currentTimeMillis();
        return reply(accepted ? 200 : 403, "text/plain; charset=utf-8", accepted ? "OK" : "AUTH_FAILED");
    }

    // ---- Payment gateway ----

    private Object gateway(String orderId, String method, String auth) throws JSONException {
        Order o = orders.get(orderId);
        if (o == null) {
            return reply(404, "application/json; charset=utf-8", new JSONObject().put("error_code", "NOT_FOUND"));
        }
        if (auth == null || !auth.equals("Token " + o.token)) {
            return reply(401, "application/json; charset=utf-8", new JSONObject().put("error_code", "UNAUTHORIZED"));
        }
        String code;
        if (method.equals("DELETE")) {
            if (o.state.equals("PENDING")) {
                o.state = "CANCELLED";
                note("order " + o.id + " cancelled");
            }
            code = o.state.equals("CANCELLED") ? "SUCCESS" : "ALREADY_PAID";
        } else {
            code = o.state.equals("PAID") ? "SUCCESS" : o.state;
        }
        return new JSONObject().put("error_code", code).put("data", new JSONObject().put("mch_order_no", o.id)
                .put("total_fee", money(o.amount)).put("status", o.state));
    }

    private Object paymentPage(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return reply(404, "text/html; charset=utf-8", "<html><body>No such order</body></html>");
        }
        return reply(200, "text/html; charset=utf-8", "<html><body><h1>Order " + o.id + "</h1><p>Amount "
                + money(o.amount) + " THB</p><p>Status " + o.state + "</p></body></html>");
    }

    // ---- Account API ----

    private Object api(String name, Map<String, String> q) throws JSONException {
        switch (name) {
            case "register_send_otp":
                return q.containsKey("otp") ? verifyOtp(q) : register(q);
            case "sim":
                return new JSONObject().put("status", "1").put("text", helpHtml());
            case "NewApp":
                return newApps();
            default:
                break;
        }
        // The payment paths get the login as user/pass, the others as username/password.
        boolean payment = name.equals("ksher") || name.equals("voucher");
        String login = q.get(payment ? "user" : "username");
        User u = login == null ? null : users.get(login);
        if (u == null || !u.password.equals(q.get(payment ? "pass" : "password"))) {
            return fail(name.equals("home") ? "Wrong username or password" : "Please log in again");
        }
        VpnAccount acc = q.get("uservpn") == null ? null : accounts.get(q.get("uservpn"));
        if (name.equals("manage_vpn") || name.startsWith("vpn_")) {
            if (acc == null || !acc.owner.equals(u.name)) {
                return fail("VPN account " + q.get("uservpn") + " not found");
            }
        }
        switch (name) {
            case "home":
                return ok(u);
            case "payment_list":
                return paymentList(u);
            case "ksher":
            case "voucher":
                return pay(u, name, q.getOrDefault("refer", ""), q.get("money"));
            case "server_list":
                return serverList(u);
            case "ch_buy":
                return buy(u, q);
            case "sshuser_list":
            case "pro_list":
                return accountList(u, name.equals("pro_list"));
            case "manage_vpn":
                return manage(u, acc);
            case "vpn_renew":
            case "vpn_password":
            case "vpn_move":
            case "vpn_delete":
                return bill(u, acc, name, q.getOrDefault("refer", ""));
            default:
                return reply(404, "application/json; charset=utf-8", fail("No such function: " + name));
        }
    }

    /** A refusal: status 0 and msg, with empty lists where the app reads them before the status. */
    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("status", "0").put("msg", msg).put("username", "")
                .put("acclist", new JSONArray()).put("payment", new JSONArray()).put("manage", new JSONArray())
                .put("detail", new JSONObject()).put("price", new JSONObject());
    }

    private static JSONObject ok(User u) throws JSONException {
        return new JSONObject().put("status", "1").put("username", u.name).put("msg", credit(u));
    }

    private static String credit(User u) {
        return "Credit " + money(u.credit) + " THB";
    }

    private Object register(Map<String, String> q) throws JSONException {
        String user = q.getOrDefault("user", "");
        String email = q.getOrDefault("email", "");
        String pass = q.getOrDefault("pass", "");
        String error = !user.matches("[A-Za-z0-9_]{4,20}") ? "Username must be 4-20 letters, digits or _"
                : users.containsKey(user) ? "Username " + user + " is taken"
                : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Invalid e-mail address"
                : pass.length() < 6 ? "Password needs at least 6 characters"
                : !pass.equals(q.get("passcn")) ? "Passwords do not match" : null;
        if (error != null) {
            return fail(error);
        }
        String code = String.format("%06d", StandInCrypto.randomInt(1000000));
        String ref = StandInCrypto.randomHex(2).toUpperCase(Locale.US);
        String token = StandInCrypto.randomHex(12);
        pending.put(token, new Pending(user, email, pass, code, ref));
        note("mail to " + email + ": OTP " + code + " (ref " + ref + ") for user " + user);
        // "otp" is the registration's token: the app sends it back as otpcn with the code the user typed.
        return new JSONObject().put("status", "1").put("msg", "OTP sent to " + email).put("otp", token)
                .put("username", user).put("password", pass).put("email", email).put("cord", ref);
    }

    private Object verifyOtp(Map<String, String> q) throws JSONException {
        Pending p = pending.get(q.get("otpcn"));
        if (p == null || !p.user().equals(q.get("user")) || !p.pass().equals(q.get("pass"))) {
            return fail("Registration not found, please register again");
        }
        if (!p.code().equals(q.get("otp"))) {
            return fail("Wrong OTP (ref " + p.ref() + ")");
        }
        pending.remove(q.get("otpcn"));
        if (users.containsKey(p.user())) {
            return fail("Username " + p.user() + " is taken");
        }
        users.put(p.user(), new User(p.user(), p.email(), p.pass()));
        note("registered " + p.user());
        return new JSONObject().put("status", "1").put("msg", "Registered " + p.user()).put("username", p.user())
                .put("password", p.pass());
    }

    private Object paymentList(User u) throws JSONException {
        // {title, list text, style, path, input type, hint, note, button}
        String[][] methods = {
                { "QR payment", "Pay by QR code, credit comes when paid", "momey_time", "ksher", "text",
                        "Time of payment", "null", "Pay" },
                { "Voucher", "Redeem a top-up voucher", "refer", "voucher", "text", "Voucher code",
                        "One voucher can be used once", "Redeem" } };
        JSONArray list = new JSONArray();
        JSONObject detail = new JSONObject();
        for (String[] m : methods) {
            String icon = url() + "/icon/" + m[3] + ".png";
            list.put(new JSONObject().put("title", m[0]).put("text", m[1]).put("icon", icon));
            detail.put(m[0], new JSONObject().put("title", m[0]).put("text", m[1]).put("style", m[2])
                    .put("payment", m[3]).put("type", m[4]).put("hint", m[5]).put("note", m[6])
                    .put("button", m[7]).put("ic_money", icon));
        }
        return ok(u).put("payment", list).put("detail", detail);
    }

    private Object pay(User u, String method, String refer, String money) throws JSONException {
        if (method.equals("voucher")) {
            Long value = vouchers.remove(refer);
            if (value == null) {
                return fail("Voucher " + refer + " is not valid");
            }
            u.credit += value;
            note("voucher " + refer + " redeemed by " + u.name);
            return ok(u).put("msg", "Added " + money(value) + " THB, " + credit(u));
        }
        long amount = Math.round(parseDouble(money) * 100);
        if (amount < 100) {
            return fail("Pay at least 1 THB");
        }
        Order o = new Order();
        o.id = String.format("MV%06d", ++orderSeq);
        o.user = u.name;
        o.amount = amount;
        o.token = StandInCrypto.randomHex(12);
        orders.put(o.id, o);
        note("order " + o.id + " created: " + money(amount) + " THB for " + u.name + ", paid at " + refer);
        return ok(u).put("msg", "Order " + o.id + " created").put("ksher", new JSONObject()
                .put("url", url() + "/ksher/pay/" + o.id).put("order", o.id).put("amount", money(amount))
                .put("api", "ksher").put("token", o.token).put("topic", "Top up " + money(amount) + " THB"));
    }

    private Object serverList(User u) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject price = new JSONObject();
        for (Server s : servers.values()) {
            list.put(new JSONObject().put("name", s.name()));
            price.put(s.name(), new JSONObject().put("price", s.price() < 0 ? "false" : money(s.price()))
                    .put("text", s.price() < 0 ? "Server " + s.name() + " is full, pick another one"
                            : money(s.price()) + " THB a day"));
        }
        return ok(u).put("acclist", list).put("price", price);
    }

    private Object buy(User u, Map<String, String> q) throws JSONException {
        Server s = servers.get(q.get("server"));
        String vpnUser = q.getOrDefault("uservpn", "");
        String vpnPass = q.getOrDefault("passvpn", "");
        int days = (int) parseDouble(q.get("day"));
        long cost = s == null ? 0 : s.price() * days;
        String error = s == null || s.price() < 0 ? "Server " + q.get("server") + " can't be rented"
                : !vpnUser.matches("[A-Za-z0-9_]{3,16}") ? "VPN user must be 3-16 letters, digits or _"
                : vpnPass.length() < 4 ? "VPN password needs at least 4 characters"
                : days < 1 || days > 365 ? "Days must be 1-365"
                : accounts.containsKey(vpnUser) ? "VPN user " + vpnUser + " is taken"
                : u.credit < cost ? "Not enough credit: " + money(cost) + " THB needed, " + credit(u) : null;
        if (error != null) {
            return fail(error);
        }
        u.credit -= cost;
        VpnAccount acc = new VpnAccount();
        acc.owner = u.name;
        acc.user = vpnUser;
        acc.pass = vpnPass;
        acc.server = s.name();
        acc.expires = System.currentTimeMillis() + days * DAY_MS;
        accounts.put(vpnUser, acc);
        note("rented " + vpnUser + " on " + s.name() + " for " + days + " days by " + u.name);
        return ok(u).put("server", s.name()).put("vpnuser", vpnUser).put("vpnpass", vpnPass)
                .put("price", money(cost)).put("day", String.valueOf(days)).put("exp", date(acc.expires));
    }

    /** sshuser_list (the account list), or pro_list (accounts with their logins and the profiles to download). */
    private Object accountList(User u, boolean download) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject logins = new JSONObject();
        for (VpnAccount acc : accounts.values()) {
            if (acc.owner.equals(u.name)) {
                list.put(new JSONObject().put("name", acc.user)
                        .put("detail", "Server " + acc.server + "<br>Expires " + date(acc.expires)));
                logins.put(acc.user, new JSONObject().put("user", acc.user).put("pass", acc.pass));
            }
        }
        if (list.length() == 0) {
            return fail("You have no VPN accounts yet");
        }
        if (!download) {
            return ok(u).put("acclist", list);
        }
        JSONObject sim = new JSONObject();
        JSONArray pro = new JSONArray();
        for (String[] s : sims) {
            sim.put(s[0], new JSONObject().put("name", s[0]).put("host", s[1]));
            pro.put(new JSONObject().put("name", s[0]));
        }
        return ok(u).put("username", logins).put("sim", sim).put("pro", pro).put("account", list);
    }

    private Object manage(User u, VpnAccount acc) throws JSONException {
        long price = servers.get(acc.server).price();
        JSONArray moveTo = new JSONArray();
        JSONObject moveCh = new JSONObject();
        for (Server s : servers.values()) {
            moveTo.put(new JSONObject().put("name", s.name()));
            String why = s.name().equals(acc.server) ? "The account is on " + s.name() + " already"
                    : s.price() < 0 ? "Server " + s.name() + " is full" : "Move to " + s.name();
            moveCh.put(s.name(), new JSONObject().put("ch", String.valueOf(why.startsWith("Move"))).put("text", why));
        }
        // {name, text, style, input type, hint, price, path}
        String[][] items = {
                { "Renew", "Add days to " + acc.user + (price < 0 ? "" : ", " + money(price) + " THB a day"), "input",
                        "number", "Days", price < 0 ? "null" : money(price), "vpn_renew" },
                { "Change password", "Set a new password for " + acc.user, "input", "text", "New password", "null",
                        "vpn_password" },
                { "Move server", acc.user + " is on " + acc.server + "; pick a new server", "select", "text", "",
                        "null", "vpn_move" },
                { "Delete account", "Delete " + acc.user + "? Days left are not refunded.", "popup", "text", "",
                        "null", "vpn_delete" } };
        JSONArray list = new JSONArray();
        JSONObject detail = new JSONObject();
        for (String[] it : items) {
            String icon = url() + "/icon/" + it[6] + ".png";
            list.put(new JSONObject().put("name", it[0]).put("text", it[1]).put("icon", icon));
            JSONObject d = new JSONObject().put("user", acc.user).put("text", it[1]).put("style", it[2])
                    .put("type", it[3]).put("hint", it[4]).put("price", it[5]).put("url", it[6]).put("icon", icon);
            if (it[2].equals("select")) {
                d.put("array", moveTo).put("array_ch", moveCh);
            }
            detail.put(it[0], d);
        }
        return ok(u).put("title", "Manage " + acc.user + " (expires " + date(acc.expires) + ")")
                .put("manage", list).put("detail", detail);
    }

    /** The manage items' paths: refer is the days, the new password, the new server, or "none" for delete. */
    private Object bill(User u, VpnAccount acc, String action, String refer) throws JSONException {
        Map<String, String> rows = new LinkedHashMap<>();
        rows.put("VPN account", acc.user);
        String topic;
        if (action.equals("vpn_renew")) {
            Server s = servers.get(acc.server);
            int days = (int) parseDouble(refer);
            long cost = s.price() * days;
            String error = s.price() < 0 ? "Server " + s.name() + " can't be renewed, move the account first"
                    : days < 1 || days > 365 ? "Days must be 1-365"
                    : u.credit < cost ? "Not enough credit: " + money(cost) + " THB needed, " + credit(u) : null;
            if (error != null) {
                return fail(error);
            }
            u.credit -= cost;
            acc.expires = Math.max(acc.expires, System.currentTimeMillis()) + days * DAY_MS;
            topic = "Renewal";
            rows.put("Days", String.valueOf(days));
            rows.put("Price", money(cost) + " THB");
        } else if (action.equals("vpn_password")) {
            if (refer.length() < 4) {
                return fail("VPN password needs at least 4 characters");
            }
            acc.pass = refer;
            topic = "Password changed";
            rows.put("New password", refer);
        } else if (action.equals("vpn_move")) {
            Server s = servers.get(refer);
            if (s == null || s.price() < 0 || s.name().equals(acc.server)) {
                return fail("Can't move to " + refer);
            }
            rows.put("From", acc.server);
            acc.server = s.name();
            topic = "Server moved";
            rows.put("To", s.name());
        } else {
            accounts.remove(acc.user);
            note("Account deleted: " + acc.user + " by " + u.name);
            // No account is left to manage: status 2 and no bill send the app back to the account list.
            return ok(u).put("status", "2").put("msg", "Account " + acc.user + " deleted");
        }
        rows.put("Expires", date(acc.expires));
        rows.put("Credit left", money(u.credit) + " THB");
        rows.put("Date", date(System.currentTimeMillis()));
        note(topic + ": " + acc.user + " by " + u.name);
        JSONArray bill = new JSONArray();
        for (Map.Entry<String, String> e : rows.entrySet()) {
            bill.put(new JSONObject().put("title", e.getKey()).put("text", e.getValue()));
        }
        return ok(u).put("msg", topic).put("topic", topic).put("bill", bill);
    }

    private Object chExp(String vpnUser) throws JSONException {
        VpnAccount acc = accounts.get(vpnUser);
        if (acc == null) {
            return new JSONObject().put("status", "0").put("msg", "VPN account " + vpnUser + " not found");
        }
        // Seconds left: the app counts down from this.
        long left = Math.max(0, acc.expires - System.currentTimeMillis()) / 1000;
        return new JSONObject().put("status", "1").put("user", acc.user).put("exp", String.valueOf(left));
    }

    private String helpHtml() {
        StringBuilder sb = new StringBuilder("<h3>How to connect</h3><p>Pick a plan and your SIM, then a server.</p><hr>");
        for (String[] sim : sims) {
            sb.append("<p><b>").append(sim[0]).append("</b>: pick SIM ").append(sim[0])
                    .append(", traffic goes through ").append(sim[1]).append("</p>");
        }
        sb.append("<hr><p>Servers:");
        for (Server s : servers.values()) {
            sb.append(" ").append(s.name()).append(s.price() < 0 ? " (full)" : " (" + money(s.price()) + " THB a day)");
        }
        return sb.append("</p>").toString();
    }

    private Object newApps() throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject urls = new JSONObject();
        for (String[] a : apps) {
            list.put(new JSONObject().put("title", a[0]).put("text", a[1])
                    .put("icon", url() + "/icon/" + a[0].replace(' ', '_') + ".png"));
            urls.put(a[0], a[2]);
        }
        return new JSONObject().put("status", "1").put("title", "New apps").put("app", list).put("url", urls);
    }

    // ---- helpers ----

    private void note(String line) {
        log.add(line);
        System.out.println("[stand-in server] " + line);
    }

    public static String money(long satang) {
        return String.format(Locale.US, "%.2f", satang / 100.0);
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    /** The number in s, or -1 when it is not one. */
    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** JSON with every non-ASCII character as a \\u escape, so readers with any default charset get it right. */
    private static String ascii(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /** A small plain PNG for the list icons. */
    private static byte[] icon() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
