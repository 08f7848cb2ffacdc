/*
 * Opens four features from one menu screen: two screens started as activities and two lists loaded
 * from the server through MainScreen's tasks. onCreate routes all four rows to onClick, which
 * tells them apart by view id. For the two loading rows, onClick points MainScreen at this screen
 * before it shows the progress dialog and starts the request.
 */
package net.alrolin.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.vpn.MainScreen;

/**
 * The menu screen of bottom-navigation item 3: four entries that open the settings screen, the
 * payload screen, the help text and the new-apps list.
 */
public class SoeProfile extends Activity implements View.OnClickListener
{

    public SoeProfile()
    {
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(meow.vpn.plus.R.layout.soe_profile);
        findViewById(meow.vpn.plus.R.id.soe_settings).setOnClickListener(this);
        findViewById(meow.vpn.plus.R.id.soe_payload).setOnClickListener(this);
        findViewById(meow.vpn.plus.R.id.soe_help).setOnClickListener(this);
        findViewById(meow.vpn.plus.R.id.soe_new_apps).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // A click from any view not listed matches no branch and does nothing.
        int id = view.getId();
        if(id == meow.vpn.plus.R.id.soe_settings)
        {
            startActivity(new Intent(this, OpenVPNPrefs.class));
        } else
        if(id == meow.vpn.plus.R.id.soe_payload)
        {
            startActivity(new Intent(this, OpenVPNPayload.class));
        } else
        if(id == meow.vpn.plus.R.id.soe_help)
        {
            // The tasks show their dialogs on MainScreen.activity and dismiss MainScreen's
            // progress dialog when the reply arrives.
            MainScreen.activity = this;
            MainScreen.showProgress("loading...");
            // The endpoint name is appended straight onto baseUrl, with no separator added here.
            new MainScreen.HelpTask().execute(MainScreen.baseUrl + "sim");
        } else
        if(id == meow.vpn.plus.R.id.soe_new_apps)
        {
            MainScreen.activity = this;
            MainScreen.showProgress("loading...");
            new MainScreen.AppListTask().execute(MainScreen.baseUrl + "NewApp");
        }
    }
}
