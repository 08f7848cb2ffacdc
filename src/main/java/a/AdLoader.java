package a;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.activity.result.c_2;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * The app's ads: loads the interstitial of the "interN" unit into the shared interstitialAd (read by
 * AdWaitTimer and UpdateManager) and shows it; RewardAdClickListener loads the rewarded ad of the
 * "RewardN" unit through the activity and prefs kept here.
 */
public class AdLoader {

    // The last loaded interstitial, shared by every AdLoader; null until one has loaded.
    public static q3.a_2 interstitialAd;

    public final Activity activity;
    public final SharedPreferences prefs;
    // The client the rewarded ad's results are for.
    public OpenVPNClient listener;

    public AdLoader(Activity activity) {
        this.activity = activity;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    // Loads the interstitial; when showWhenLoaded is true it is shown as soon as it has loaded.
    public void load(final Boolean showWhenLoaded) {
        String adUnitId = prefs.getString("interN", "ca-app-pub-0000000000000000/0000000000");
        q3.a_2.load(activity, adUnitId, new g3.e_2(new g3.e_2.a_2()), new q3.a_2.LoadCallback() {
            @Override
            public void loaded(q3.a_2 ad) {
                interstitialAd = ad;
                if (Boolean.TRUE.equals(showWhenLoaded)) {
                    show();
                }
            }

            @Override
            public void failed(g3.i_2 error) {
                interstitialAd = null;
                Log.d("AdLoader", "interstitial onAdFailedToLoad: " + error.b);
            }
        });
    }

    // Shows the loaded interstitial once; after it closes (or fails to show) the next one loads.
    public void show() {
        q3.a_2 ad = interstitialAd;
        if (ad == null) {
            return;
        }
        interstitialAd = null;
        ad.b(new c_2() {
            @Override
            public void d() {
                load(false);
            }

            @Override
            public void f(g3.a_2 error) {
                Log.d("AdLoader", "interstitial onAdFailedToShow: " + error.b);
                load(false);
            }
        });
        ad.d(activity);
    }
}
