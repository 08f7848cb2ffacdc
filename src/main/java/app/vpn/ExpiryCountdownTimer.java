/*
 * Counts down to an account's expiry and rewrites the holder's text each second as days, hours,
 * minutes and seconds. On finish it clears MainScreen.expiryTimer and shows all zeros.
 */
package app.vpn;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ExpiryCountdownTimer extends CountDownTimer {
	public final MainScreen.ExpiryHolder holder;

	public ExpiryCountdownTimer(MainScreen.ExpiryHolder holder, long ms) {
		super(ms, 1000);
		this.holder = holder;
	}

	@Override
	public void onTick(long millis) {
		// Each unit is reduced modulo the next larger one, so 90,061,000 ms shows as 1 day, 1
		// hour, 1 minute and 1 second.
		holder.text.setText(String.format(Locale.ENGLISH, "%d"+"\u0E27\u0E31\u0E19"+":%02d"+"\u0E0A\u0E21"+":%02d"+"\u0E19\u0E32\u0E17\u0E35"+":%02d"+"\u0E27\u0E34",
							TimeUnit.MILLISECONDS.toDays(millis),
							TimeUnit.MILLISECONDS.toHours(millis) % 24,
							 TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
							 TimeUnit.MILLISECONDS.toSeconds(millis) % 60));
	}

	@Override
	public void onFinish() {
		MainScreen.expiryTimer = null;
		holder.text.setText("00d:00h:00m:00s");
	}
}
