// Stand-in for the support library's compat activity base (AppCompatActivity): a plain android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * A plain Activity here, unlike the library's, which extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
