/*
 * Runs the app end to end under Robolectric against the shared StandInServer. The "meow.server"
 * system property points at the server before anything launches, and startService registers the
 * service's binder so activities that bind it get this instance. launch follows the manifest's
 * launcher entry into OpenVPNClient and keeps service and client in public fields for tests to
 * read. Robolectric never runs started services itself, so deliver passes queued startService
 * intents to onStartCommand. waitFor repeats idling, delivery and a short real sleep, which lets
 * work on other threads post back.
 */
package meow.vpn.plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.vpn.UpdateManager;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import server.StandInServer;

/**
 * The host's part of a start: the stand-in server with the server setting pointing at it, the
 * service bound as Android would bind it, SplashActivity launched through the manifest's launcher
 * entry, and started services handed their intents.
 */
public final class AppHarness {
    /**
     * Set at construction through server(), so the property is in place before launch or
     * startService runs.
     */
    public final StandInServer server = server();
    public final Application app = RuntimeEnvironment.getApplication();
    public OpenVPNService service;
    public OpenVPNClient client;
    /**
     * Counts delivered intents for onStartCommand; the pre-increment makes the first id 1, and the
     * count runs on across every deliver call of this harness.
     */
    private int startId;

    public AppHarness() {
        // A new process starts with the app's static state at its initial values.
        UpdateManager.updateRunning = false;
        OpenVPNClient.isVip = false;
    }

    /**
     * Static so a test can point the app at the server without building a harness; the property is
     * set on every call, before returning.
     */
    public static StandInServer server() {
        StandInServer server = StandInServer.get();
        System.setProperty("meow.server", server.url());
        return server;
    }

    /** Puts a rented VPN account on the stand-in server, as renting makes one. */
    public StandInServer.VpnAccount addAccount(String owner, String user, String pass, String on, long expires) {
        // Every field is filled before the account is put in the map. The put holds the server's
        // monitor, so it is synchronized with code that locks the same object. Accounts are keyed
        // by user, so a second account with the same user replaces the first.
        StandInServer.VpnAccount account = new StandInServer.VpnAccount();
        account.owner = owner;
        account.user = user;
        account.pass = pass;
        account.server = on;
        account.expires = expires;
        synchronized (server) {
            server.accounts.put(user, account);
        }
        return account;
    }

    /** Creates the service and lets activities bind it. */
    public OpenVPNService startService() {
        // A null prepare result means VpnService.prepare reports the VPN as already allowed, so no
        // consent screen is asked for.
        ShadowVpnService.setPrepareResult(null);
        // create() runs only onCreate; intents sent with startService reach the service later,
        // through deliver.
        service = Robolectric.buildService(OpenVPNService.class).create().get();
        // bindService for this component now hands back this binder directly, so the activity and
        // the test drive the same service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(new Intent("net.alrolin.openvpn.BIND")));
        return service;
    }

    /** Launches the launcher activity, waits out the splash and builds the screen it opens. */
    @SuppressWarnings("unchecked")
    public OpenVPNClient launch() throws Exception {
        // Reuses a service a test started earlier instead of creating a second one.
        if (service == null) {
            startService();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the manifest's launcher entry and is loaded by name, which
        // is why the cast is unchecked.
        Class<? extends Activity> splashClass =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        // Moves the paused main looper's clock 3 s ahead and runs every task due by then, so work
        // the splash delayed by up to that time, such as starting the next screen, happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Built from the intent the splash actually fired, so any extras it set reach
        // OpenVPNClient.
        client = Robolectric.buildActivity(OpenVPNClient.class, next).setup().get();
        idle();
        return client;
    }

    /** Hands every intent sent with startService to the service, as Android would. */
    public void deliver() {
        Intent intent;
        // Drains the queue, flags 0 and a fresh start id for each, including intents the service
        // sends while handling earlier ones.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and delivers started services) until the condition holds or 10 s pass. */
    public boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep each give about 10 s of real time plus the time the work
        // itself takes. idle() runs only tasks already due and does not move the clock forward.
        for (int i = 0; i < 1000; i++) {
            idle();
            // deliver needs a service, so before startService or launch this step is skipped.
            if (service != null) {
                deliver();
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            // Real time passes only here, giving threads outside the main looper a chance to post
            // their results.
            Thread.sleep(10);
        }
        return false;
    }

    /** The texts a person sees in the view tree. */
    public static void visibleTexts(View view, List<String> out) {
        // isShown is false when this view or any ancestor is hidden or detached, so a whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out. The walk is depth-first, so out lists texts in tree order.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
    }
}
