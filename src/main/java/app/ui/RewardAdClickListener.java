/*
 * Starts loading a rewarded video ad when clicked, provided the device has a connected and
 * available network. It closes the dialog it came from and shows a progress dialog on the client.
 * It then points the client's ad loader listener at the client and issues the ad request with a
 * RewardLoadCallback that gets both the loader and the client.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import a.AdLoader;
import app.ads.RewardLoadCallback;
import ui.ToastHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.internal.Preconditions;

import n4.eq;
import n4.f80;
import n4.m50;
import n4.pr;
import n4.sp;
import n4.w70;

import net.alrolin.openvpn.OpenVPNClient;

public final class RewardAdClickListener implements View.OnClickListener {

    public final OpenVPNClient client;
    public final Dialog dialog;

    public RewardAdClickListener(final OpenVPNClient client, final Dialog dialog) {
        this.client = client;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        ConnectivityManager localConnectivityManager = (ConnectivityManager) this.client.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();

        // A null NetworkInfo means there is no active network; in that case, or when the network
        // is not connected or not available, a toast is shown and nothing else happens.
        if ((localNetworkInfo == null) || (!localNetworkInfo.isConnected()) || (!localNetworkInfo.isAvailable())) {
            ToastHelper.show(client.getApplicationContext(), "ไม่มีการเชื่อมต่ออินเทอร์เน็ต", 3);
            return;
        }

        this.dialog.cancel();

        client.progressDialog = new ProgressDialog(client);
        client.progressDialog.setMessage("กำลังโหลดวีดีโอ...");
        client.progressDialog.show();

        // Loads the rewarded ad for the configured ad unit.
        AdLoader adManager = client.adLoader;
        adManager.listener = client;
        Activity activity = adManager.activity;
        // The ad unit id comes from the "RewardN" preference, with a fixed fallback when that key
        // is unset.
        String adUnitId = adManager.prefs.getString("RewardN", "ca-app-pub-0000000000000000/0000000000");
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        AdRequest request = new AdRequest(requestBuilder);
        RewardLoadCallback loadCallback = new RewardLoadCallback(adManager, client);
        // These checks throw if the activity or the unit id is null, or if the call is not on the
        // main thread.
        Preconditions.checkNotNull(activity, "Context cannot be null.");
        Preconditions.checkNotNull(adUnitId, "AdUnitId cannot be null.");
        Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
        eq.c(activity);
        // Only when both flag lookups are true is the load passed to an execute call, after which
        // the method returns early; otherwise the load starts directly on the current thread,
        // which the check above has confirmed is the main thread.
        if ((Boolean) pr.i.e()) {
            sp flag = eq.I7;
            if ((Boolean) n3.o.d.c.a(flag)) {
                w70.b.execute(new x3.b_2(activity, adUnitId, request, loadCallback));
                return;
            }
        }
        f80.b("Loading on UI thread");
        new m50(activity, adUnitId).c(request.a, loadCallback);
    }
}
