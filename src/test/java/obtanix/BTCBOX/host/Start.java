package obtanix.BTCBOX.host;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import obtanix.BTCBOX.activities.MainActivity;

/**
 * The program's start: the stand-in exchange server and the fingerprint device, then
 * BoxApplication and MainActivity under Robolectric. Prints what the first screen shows and writes
 * it to target/start.png.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        Host.fingerprintDevice();
        MainActivity activity = Screens.start();
        View screen = activity.getWindow().getDecorView();
        for (String text : Host.visibleTexts(screen)) {
            System.out.println(text);
        }
        Host.screenshot(activity, "target/start.png");
        System.out.println("(screen written to target/start.png)");
    }
}
