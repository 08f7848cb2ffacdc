/*
 * Launches the main activity through AppHarness, collects the texts visible in its window and in
 * every dialog still showing, and prints them. The only check is that the main window showed at
 * least one text.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        // ShadowDialog lists every dialog shown during the run, dismissed ones included, so
        // isShowing keeps only those still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                List<String> dialogTexts = new ArrayList<>();
                AppHarness.visibleTexts(dialog.getWindow().getDecorView(), dialogTexts);
                System.out.println("Dialog on top: " + String.join(" | ", dialogTexts));
            }
        }
        assertFalse(texts.isEmpty());
    }
}
