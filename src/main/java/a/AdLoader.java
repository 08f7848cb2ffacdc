/*
 * Loads and shows full-screen interstitial ads through the Google Mobile Ads SDK. load reads the
 * ad unit from the default preferences, and its callback stores the result in the static
 * interstitialAd, which every instance shares. show takes that ad out of the field before
 * displaying it, so each ad is shown at most once. Both its dismiss and its show-failure callbacks
 * call load(false), so the next ad is made ready without being displayed.
 */
package a;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * The app's ads: loads the interstitial of the "interN" unit into the shared interstitialAd (read by
 * AdWaitTimer and UpdateManager) and shows it; RewardAdClickListener loads the rewarded ad of the
 * "RewardN" unit through the activity and prefs kept here.
 */
public class AdLoader {

    // The last loaded interstitial, shared by every AdLoader; null until one has loaded.
    public static InterstitialAd interstitialAd;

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
        // The unit id comes from the "interN" preference, with the built-in id used only when that
        // key is unset.
        String adUnitId = prefs.getString("interN", "ca-app-pub-0000000000000000/0000000000");
        InterstitialAd.load(activity, adUnitId, new AdRequest(new AdRequest.Builder()), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Overwrites whatever the shared field held, so when several loads are in flight
                // the last one to finish wins.
                interstitialAd = ad;
                if (Boolean.TRUE.equals(showWhenLoaded)) {
                    show();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Cleared so a later show finds nothing and returns, instead of showing an older
                // ad.
                interstitialAd = null;
                Log.d("AdLoader", "interstitial onAdFailedToLoad: " + error.getMessage());
            }
        });
    }

    // Shows the loaded interstitial once; after it closes (or fails to show) the next one loads.
    public void show() {
        InterstitialAd ad = interstitialAd;
        if (ad == null) {
            return;
        }
        // Cleared before showing, so a second show call made during this one stops at the null
        // check above.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                load(false);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                Log.d("AdLoader", "interstitial onAdFailedToShow: " + error.getMessage());
                load(false);
            }
        });
        ad.show(activity);
    }
}
