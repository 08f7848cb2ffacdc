// Stand-in for the app store library's task executors (TaskExecutors): a runs on the main thread.
package k6;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class d_2 {

    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);

    private d_2() {
    }
}
