// Stand-in for the custom tabs library's intent (CustomTabsIntent) and its builder: a() builds it,
// a(activity, uri) opens the URL with ACTION_VIEW, carrying the toolbar colour (b.a) and the extras put on
// the builder's intent (a).
package p;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class d_2 {

    public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    public static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    public final Intent intent;

    d_2(Intent intent) {
        this.intent = intent;
    }

    // launchUrl
    public void a(Context context, Uri uri) {
        intent.setData(uri);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static final class a_2 {

        public final Intent a = new Intent(Intent.ACTION_VIEW);
        public final Colors b = new Colors();

        public a_2() {
        }

        // build
        public d_2 a() {
            if (!a.hasExtra(EXTRA_SESSION)) {
                Bundle extras = new Bundle();
                extras.putBinder(EXTRA_SESSION, null);
                a.putExtras(extras);
            }
            if (b.a != null) {
                a.putExtra(EXTRA_TOOLBAR_COLOR, b.a.intValue());
            }
            return new d_2(a);
        }
    }

    // The colour scheme: a = toolbar colour (unset: the browser's own).
    public static final class Colors {
        public Integer a;
    }
}
