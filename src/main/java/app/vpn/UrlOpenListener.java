/*
 * When the dialog button is pressed, opens the stored address through an app chooser, using
 * DialogHelper's activity.
 */
package app.vpn;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import meow.vpn.plus.R;

public final class UrlOpenListener implements DialogInterface.OnClickListener {
	public final String url;
	public UrlOpenListener(String url) { this.url = url; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + url));
		DialogHelper.activity.startActivity(Intent.createChooser(intent, DialogHelper.activity.getText(R.string.open_with)));
	}
}
