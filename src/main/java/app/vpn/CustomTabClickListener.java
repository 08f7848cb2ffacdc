package app.vpn;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;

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
		p.d_2.a_2 builder = new p.d_2.a_2();
		// The OR with 0xFF000000 forces full alpha, e.g. #FFBD3C becomes 0xFFFFBD3C.
		builder.b.a = 0xFF000000 | Color.parseColor("#FFBD3C");
		// The value 1 asks the custom tab to show the page title.
		builder.a.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
		builder.a().a(MainScreen.activity, uri);
	}
}
