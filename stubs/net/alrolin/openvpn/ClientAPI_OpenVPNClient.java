// Stand-in for the tunnel engine's ClientAPI_OpenVPNClient, the Java face of the native core
// (libovpncli) and its tun device, neither of which can be had here. It evaluates the profile
// text for real (remote lines are the server list, a bare auth-user-pass line means the user must
// log in, inline <...> blocks are skipped, no remote is an error). connect() reports the connect
// sequence through event() up to CONNECTED and then holds the calling (engine) thread until
// stop(); pause/resume/reconnect are carried out on that thread. A profile that asks for a login
// gets past CONNECTING only when the VPN server (the stand-in server that the meow.server setting
// names; with none set, none accepts) takes the username and password; else AUTH_FAILED ends the
// connect. No packets flow, so the transport counters stay at zero.
package net.alrolin.openvpn;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ClientAPI_OpenVPNClient {
    public static boolean processInitialized;

    public ClientAPI_Config config;
    public ClientAPI_EvalConfig evaluated;
    public ClientAPI_ProvideCreds creds;
    public final ClientAPI_TransportStats stats = new ClientAPI_TransportStats();
    public boolean stopped;
    public boolean paused;
    // The last pause/resume/reconnect asked for and not yet carried out by the engine thread.
    public String request;
    public int reconnectSeconds;

    public static void init_process() {
        processInitialized = true;
    }

    /**
     * The native core returns its self-test log; a core built without self tests, like this one,
     * returns an empty text.
     */
    public static String crypto_self_test() {
        return "";
    }

    public static ClientAPI_EvalConfig eval_config_static(ClientAPI_Config config) {
        ClientAPI_EvalConfig eval = new ClientAPI_EvalConfig();
        boolean hasCert = false;
        boolean certNotRequired = false;
        boolean authUserPass = false;
        String inlineTag = null;
        for (String rawLine : config.content.split("\r?\n")) {
            String line = rawLine.trim();
            if (inlineTag != null) {
                if (line.equals("</" + inlineTag + ">")) {
                    inlineTag = null;
                }
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                inlineTag = line.substring(1, line.length() - 1);
                hasCert |= inlineTag.equals("cert") || inlineTag.equals("pkcs12");
                continue;
            }
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            String[] words = line.split("\\s+");
            switch (words[0]) {
                case "remote":
                    if (words.length < 2) {
                        eval.error = true;
                        eval.message = "remote: no host given";
                    } else {
                        String port = words.length > 2 ? words[2] : "1194";
                        String proto = words.length > 3 ? words[3] : "udp";
                        eval.serverList.add(new ClientAPI_ServerEntry(words[1], words[1] + ":" + port + " (" + proto + ")"));
                    }
                    break;
                case "auth-user-pass":
                    authUserPass = true;
                    break;
                case "cert":
                case "pkcs12":
                    hasCert = true;
                    break;
                case "client-cert-not-required":
                    certNotRequired = true;
                    break;
                case "setenv":
                    // "setenv USERNAME name" locks the profile to that user.
                    if (words.length > 2 && words[1].equals("USERNAME")) {
                        eval.userlockedUsername = words[2];
                    }
                    break;
                case "static-challenge":
                    // static-challenge "text" echo-flag
                    String rest = line.substring(words[0].length()).trim();
                    int split = rest.lastIndexOf(' ');
                    if (split > 0) {
                        eval.staticChallenge = rest.substring(0, split).replace("\"", "").trim();
                        eval.staticChallengeEcho = rest.substring(split + 1).equals("1");
                    }
                    break;
                default:
                    break;
            }
        }
        if (inlineTag != null && !eval.error) {
            eval.error = true;
            eval.message = "<" + inlineTag + "> block not closed";
        }
        if (eval.serverList.isEmpty() && !eval.error) {
            eval.error = true;
            eval.message = "no remote server in the profile";
        }
        eval.autologin = !authUserPass;
        eval.externalPki = !hasCert && !certNotRequired;
        return eval;
    }

    /**
     * Parses a "CRV1:flags:state_id:username:challenge_text" cookie; flag E asks to echo the
     * response, flag R says a response is required.
     */
    public static boolean parse_dynamic_challenge(String cookie, ClientAPI_DynamicChallenge challenge) {
        String[] parts = cookie == null ? new String[0] : cookie.split(":", 5);
        if (parts.length < 5 || !parts[0].equals("CRV1")) {
            return false;
        }
        challenge.echo = parts[1].contains("E");
        challenge.responseRequired = parts[1].contains("R");
        challenge.challenge = parts[4];
        return true;
    }

    public ClientAPI_EvalConfig eval_config(ClientAPI_Config config) {
        this.config = config;
        this.evaluated = eval_config_static(config);
        return this.evaluated;
    }

    public ClientAPI_Status provide_creds(ClientAPI_ProvideCreds creds) {
        this.creds = creds;
        return new ClientAPI_Status();
    }

    /**
     * Called by the engine thread for every state change; the app's subclass overrides it.
     */
    public void event(ClientAPI_Event event) {
    }

    /**
     * Runs the tunnel on the calling thread and returns only after stop().
     */
    public ClientAPI_Status connect() {
        ClientAPI_Status status = new ClientAPI_Status();
        if (this.evaluated == null || this.evaluated.getError()) {
            status.setError(true);
            status.setMessage("CORE_THREAD_ERROR");
            return status;
        }
        bringUp();
        while (true) {
            String next;
            int delay;
            synchronized (this) {
                while (!this.stopped && this.request == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        this.stopped = true;
                    }
                }
                if (this.stopped) {
                    break;
                }
                next = this.request;
                delay = this.reconnectSeconds;
                this.request = null;
            }
            if (next.equals("PAUSE")) {
                if (!this.paused) {
                    this.paused = true;
                    event(new ClientAPI_Event("PAUSE", ""));
                }
            } else if (next.equals("RESUME")) {
                // A resume while not paused changes nothing.
                if (this.paused) {
                    this.paused = false;
                    event(new ClientAPI_Event("RESUME", ""));
                    bringUp();
                }
            } else {
                this.paused = false;
                event(new ClientAPI_Event("RECONNECTING", ""));
                if (!waitStopped(delay * 1000L)) {
                    bringUp();
                }
            }
        }
        event(new ClientAPI_Event("DISCONNECTED", ""));
        return status;
    }

    /**
     * Reports the connect sequence to the server the profile names (or the override), stopping
     * early when stop() comes in between.
     */
    public void bringUp() {
        ClientAPI_ServerEntry entry = this.evaluated.getServerList().get(0);
        String server = this.config.serverOverride != null ? this.config.serverOverride : entry.getServer();
        String remote = this.config.portOverride != null ? server + ":" + this.config.portOverride : entry.getFriendlyName();
        boolean proxied = this.config.proxyHost != null || this.config.content.contains("http-proxy ");
        String[] steps = {"RESOLVE", proxied ? "WAIT_PROXY" : "WAIT", "CONNECTING", "GET_CONFIG", "ASSIGN_IP", "ADD_ROUTES", "CONNECTED"};
        for (String step : steps) {
            synchronized (this) {
                if (this.stopped) {
                    return;
                }
            }
            if (step.equals("GET_CONFIG") && !this.evaluated.autologin && !loginAccepted()) {
                // As the core does: a fatal error event, then the session stops (DISCONNECTED).
                event(new ClientAPI_Event("AUTH_FAILED", "", true));
                stop();
                return;
            }
            event(new ClientAPI_Event(step, step.equals("CONNECTING") || step.equals("CONNECTED") ? remote : ""));
        }
    }

    /**
     * Asks the VPN server (meow.server + "/vpn/login") whether it takes the given login.
     */
    public boolean loginAccepted() {
        String server = System.getProperty("meow.server");
        if (server == null) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/vpn/login?user="
                    + URLEncoder.encode(String.valueOf(this.creds.username), StandardCharsets.UTF_8) + "&pass="
                    + URLEncoder.encode(String.valueOf(this.creds.password), StandardCharsets.UTF_8)).openConnection();
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Waits up to the given time (a stop or a new request cuts it short); true when stopped.
     * (Blocks, not synchronized methods: the lock must hold however the class is loaded.)
     */
    public boolean waitStopped(long millis) {
        synchronized (this) {
            if (!this.stopped && millis > 0) {
                try {
                    wait(millis);
                } catch (InterruptedException e) {
                    this.stopped = true;
                }
            }
            return this.stopped;
        }
    }

    public void stop() {
        synchronized (this) {
            this.stopped = true;
            notifyAll();
        }
    }

    public void pause(String reason) {
        queueRequest("PAUSE", 0);
    }

    public void resume() {
        queueRequest("RESUME", 0);
    }

    public void reconnect(int seconds) {
        queueRequest("RECONNECT", seconds);
    }

    public void queueRequest(String name, int seconds) {
        synchronized (this) {
            this.request = name;
            this.reconnectSeconds = seconds;
            notifyAll();
        }
    }

    public ClientAPI_TransportStats transport_stats() {
        synchronized (this) {
            ClientAPI_TransportStats copy = new ClientAPI_TransportStats();
            copy.bytesIn = this.stats.bytesIn;
            copy.bytesOut = this.stats.bytesOut;
            copy.lastPacketReceived = this.stats.lastPacketReceived;
            return copy;
        }
    }
}
