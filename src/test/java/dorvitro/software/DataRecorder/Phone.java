package dorvitro.software.DataRecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * Does the phone's part under Robolectric, which starts and binds no service by itself: a new
 * process, mounted external storage, a linear-acceleration sensor, Main_service created and its
 * binder handed to bindService, then the main screen launched and run until the demo file shows.
 */
final class Phone {
    /** The main screen that start launched. */
    static ActivityController<DorvitroProCalActivity> screen;

    private Phone() {
    }

    /**
     * Order matters: statics are cleared before the service reads them, and the sensor and the
     * binder are in place before setup, because setup creates the screen, which binds and looks
     * for the sensor.
     */
    static DorvitroProCalActivity start() {
        // A new process: the statics that the service and the screen keep start from scratch.
        Main_service.dataEngine = null;
        Main_service.logging = false;
        Main_service.statusText = "";
        Main_service.channels20ms = null;
        Main_service.channels100ms = null;
        Main_service.channelsSyn = null;
        // Otherwise a value set by one test would carry into the next.
        DorvitroProCalActivity.pollInterval = 300;
        // The demo file is read from, and the CSV sessions are written to, external storage, so it
        // must report mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // SettingsTest asks the manager for this sensor's default and sends it events.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        Main_service service = Robolectric.buildService(Main_service.class).create().get();
        // Robolectric binds nothing by itself; this hands the screen's bindService the binder of
        // the service built above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), Main_service.class), service.onBind(null));
        screen = Robolectric.buildActivity(DorvitroProCalActivity.class).setup();
        DorvitroProCalActivity activity = screen.get();
        // State 2 with a filled list is the demo file shown on the screen.
        runUntil(() -> Main_service.state == 2 && activity.variableAdapter.getCount() > 0);
        return activity;
    }

    /** Runs the main looper, and lets the app's threads run, until the condition holds. */
    static void runUntil(BooleanSupplier condition) {
        // Wall-clock limit, since the app's own threads run in real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass moves the looper clock 100 ms but waits only about 5 ms, so looper time
            // runs far ahead of real time and delayed posts fire quickly.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the screen refresh for the given time. */
    static void run(long millis) {
        long until = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() >= until);
    }

    /** The status line, then a line of each row of the main list with the texts it shows. */
    static String screen(DorvitroProCalActivity activity) {
        // Status text first, then one line per row below.
        StringBuilder text = new StringBuilder(((TextView) activity.findViewById(R.id.Status_Text)).getText());
        ListView list = (ListView) activity.findViewById(R.id.main_activity_variables_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append('\n');
            // A null convertView makes the adapter build a fresh row.
            appendTexts(list.getAdapter().getView(i, null, list), text);
        }
        return text.toString();
    }

    private static void appendTexts(View view, StringBuilder text) {
        // Depth first in child order; every text is followed by a space, so each row's line ends
        // in one.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** A tap on a row of the list with the given id. */
    static void tap(Activity activity, int listId, int position) {
        ((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
    }

    /** Menu Settings on the main screen. */
    static Settings openSettings(DorvitroProCalActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_Settings);
        return open(activity, Settings.class);
    }

    /** The names that a variable list shows. */
    static String names(SelectableVarAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(adapter.getVariable(i).name).append(' ');
        }
        // Trim drops the last separator; an empty adapter gives "".
        return names.toString().trim();
    }

    /** Starts the screen that the activity asked for, as the system does. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Robolectric takes the intent off the queue, so each started screen can be opened only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", but " + intent);
        }
        // Built with the started intent so the new screen sees its extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the one that asked for it. */
    static void returnResult(Activity from, Activity finished) {
        // The request code is found from the intent the finished screen was started with, so this
        // must be that same screen's intent.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
