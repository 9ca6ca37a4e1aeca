package rs.webrest.com;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app under Robolectric against the stand-in server on 127.0.0.1. The Device starts
 * the manifest's launcher activity, keeps the main looper turning and follows each activity the
 * app starts; each screen (and dialog) shown is printed with its visible text, a PNG of the last
 * one is saved in target/screens/last.png, and the run stops by itself when nothing has changed
 * for 5 s of the app's time (or after 60 s).
 *
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (its name does not end in Test, so the ordinary test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.startServer();
        try {
            Device device = new Device();
            device.start();
            String last = null;
            for (int step = 0, changed = 0; step < 600 && step - changed < 50; step++) {
                if (step > 0)
                    device.pump(100);
                String screen = device.screen();
                if (!screen.equals(last)) {
                    System.out.println("SCREEN " + screen);
                    last = screen;
                    changed = step;
                }
            }
            System.out.println("PNG " + device.savePng("last").getAbsolutePath());
        } finally {
            Device.stopServer();
        }
    }
}
