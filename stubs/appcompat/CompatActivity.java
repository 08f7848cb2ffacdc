// Stand-in for the support library's compat activity base (AppCompatActivity): a plain android.app.Activity.
package appcompat;

import android.app.Activity;

public class CompatActivity extends Activity {
}
