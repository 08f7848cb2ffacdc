// Stand-in for the ad SDK's background executor: one worker thread for loads handed off the main thread.
package n4;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class w70 {

    public static final ExecutorService b = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AdLoader");
        t.setDaemon(true);
        return t;
    });

    private w70() {
    }
}
