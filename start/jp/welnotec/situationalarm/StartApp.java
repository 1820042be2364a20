package jp.welnotec.situationalarm;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the stub server, launches ControllerActivity under Robolectric the
 * way Android does, follows each screen it opens and saves a picture of each under
 * target/screens/. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.server();
        Activity screen = Host.open(ControllerActivity.class);
        int n = 0;
        while (screen != null) {
            Host.idle(1500);
            File picture = new File("target/screens/" + (n++) + "_" + screen.getClass().getSimpleName() + ".png");
            Host.shot(screen, picture);
            System.out.println("screen: " + screen.getClass().getSimpleName() + " -> " + picture);
            Activity next = null;
            for (int waited = 0; next == null && waited < 20000; waited += 500) {
                next = Host.follow(screen);
                if (next == null) Host.idle(500);
            }
            screen = next;
        }
    }
}
