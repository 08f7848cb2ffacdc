package app.vpn;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;

/*
 * Opens the URL in a custom tab with a coloured toolbar and the page title shown.
 */
public final class CustomTabClickListener implements View.OnClickListener {
	private final String url;

	public CustomTabClickListener(String url) {
		this.url = url;
	}

	@Override
	public final void onClick(View view) {
		Uri uri = Uri.parse(url);
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		// The OR with 0xFF000000 forces full alpha, e.g. #FFBD3C becomes 0xFFFFBD3C.
		builder.defaultColors.toolbarColor = 0xFF000000 | Color.parseColor("#FFBD3C");
		// The value 1 asks the custom tab to show the page title.
		builder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
		builder.build().launchUrl(MainScreen.activity, uri);
	}
}
