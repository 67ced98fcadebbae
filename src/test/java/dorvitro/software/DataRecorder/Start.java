package dorvitro.software.DataRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the phone does (see Phone) and prints what the main screen shows: the status
 * line and each row of the main list. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Prints rather than asserts, so this test fails only when starting or reading the screen
        // throws.
        System.out.println(Phone.screen(Phone.start()));
    }
}
