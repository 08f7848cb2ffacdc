// Stand-in for the custom tabs library's intent (CustomTabsIntent) and its Builder: build() makes it,
// launchUrl(activity, uri) opens the URL with ACTION_VIEW, carrying the toolbar colour (defaultColors.toolbarColor)
// and the extras put on the builder's intent.
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CustomTabsIntent {

    public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    public static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    public final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri uri) {
        intent.setData(uri);
        // A non-activity context gets FLAG_ACTIVITY_NEW_TASK here. The library's launchUrl adds no
        // flag and starts the intent as built.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static final class Builder {

        public final Intent intent = new Intent(Intent.ACTION_VIEW);
        public final Colors defaultColors = new Colors();

        public Builder() {
        }

        public CustomTabsIntent build() {
            if (!intent.hasExtra(EXTRA_SESSION)) {
                Bundle extras = new Bundle();
                extras.putBinder(EXTRA_SESSION, null);
                intent.putExtras(extras);
            }
            if (defaultColors.toolbarColor != null) {
                intent.putExtra(EXTRA_TOOLBAR_COLOR, defaultColors.toolbarColor.intValue());
            }
            return new CustomTabsIntent(intent);
        }
    }

    // The colour scheme: the toolbar colour (unset: the browser's own).
    public static final class Colors {
        public Integer toolbarColor;
    }
}
