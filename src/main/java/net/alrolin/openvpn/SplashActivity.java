/*
 * Shows the splash layout on creation and immediately starts a SplashTimer given this activity and
 * 3000L; the activity itself keeps no state and handles no input.
 */
package net.alrolin.openvpn;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity
{

    public static final int KIND;

    static
    {
        KIND = 0;
    }

    public SplashActivity()
    {
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(meow.vpn.plus.R.layout.activity_splash);
        (new SplashTimer(this, 3000L)).start();
    }
}
