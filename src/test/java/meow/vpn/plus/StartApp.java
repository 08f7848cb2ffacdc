package meow.vpn.plus;

import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: launches the app under Robolectric and prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness();
        System.out.println("stand-in server: " + harness.server.url());
        harness.launch();
        List<String> texts = new ArrayList<>();
        AppHarness.visibleTexts(harness.client.getWindow().getDecorView(), texts);
        System.out.println("Main screen shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertFalse(texts.isEmpty());
    }
}
