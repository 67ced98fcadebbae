/*
 * Works the Settings screen opened from the main screen's menu. It checks that choices are stored
 * in the "preferences.xml" shared preferences and that the main screen uses them. tick finds a row
 * by its key in menuAdapter.items and clicks the check box of a freshly built row view. Some
 * choices only take effect when the main screen is resumed, so the tests cycle Phone.screen
 * through pause and resume before checking them.
 */
package dorvitro.software.DataRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** A tap on the check box of the row with the given key. */
    private static void tick(Settings settings, String key) {
        // Every row whose key matches is clicked, so a key that appeared twice would be toggled
        // twice. A key that is not there changes nothing.
        ListView list = (ListView) settings.findViewById(R.id.Settings_activity_list1);
        for (int i = 0; i < settings.menuAdapter.getCount(); i++) {
            if (settings.menuAdapter.items[i].key.equals(key)) {
                settings.menuAdapter.getView(i, null, list).findViewById(R.id.settings_listview_checkBox1).performClick();
            }
        }
    }

    private static SharedPreferences preferences(Activity activity) {
        return activity.getSharedPreferences("preferences.xml", 0);
    }

    @Test
    public void checkBoxesAreStoredAndTheMainScreenFollowsThem() throws Exception {
        DorvitroProCalActivity activity = Phone.start();
        Settings settings = Phone.openSettings(activity);
        // Nine rows: the first is a check box and the ninth a button.
        assertEquals(9, settings.menuAdapter.getCount());
        ListView list = (ListView) settings.findViewById(R.id.Settings_activity_list1);
        CheckBox first = (CheckBox) settings.menuAdapter.getView(0, null, list).findViewById(R.id.settings_listview_checkBox1);
        assertEquals("Show all variables", first.getText().toString());
        TextView last = (TextView) settings.menuAdapter.getView(8, null, list).findViewById(R.id.settings_listview_button);
        assertEquals("Manage recorded vars list", last.getText().toString());

        tick(settings, "show_all_vars");
        tick(settings, "display_description");
        assertTrue(preferences(settings).getBoolean("show_all_vars", false));
        // Showing all variables raises the main list from the four rows of the first test to 8.
        Phone.runUntil(() -> activity.variableAdapter.getCount() == 8);
        assertTrue(Phone.screen(activity).contains("\nFuel correction .0 -25.0 25.0 "));

        // Values are switched on and all variables switched off again, so the main list goes back
        // to four rows.
        tick(settings, "display_in_value");
        tick(settings, "show_all_vars");
        settings.finish();
        // Built while the earlier row layout was still in use, and reused below as the convertView
        // on the new screen.
        View gaugeRow = activity.variableAdapter.getView(0, null, activity.variableList);
        Phone.screen.pause().resume();
        assertEquals(activity.getString(R.string.toast_display_mode_changed), ShadowToast.getTextOfLatestToast());
        // The main screen is destroyed and Phone.start runs again, so only what the preferences
        // hold carries over. Values with units in four rows show the choices were read back.
        Phone.screen.pause().stop().destroy();
        DorvitroProCalActivity next = Phone.start();
        assertEquals("A2L_Loaded \nEngine speed 0.0000 rpm \nVehicle speed 0.0000 km/h \n"
                + "Coolant temperature -40.00 degC \nBattery voltage 0.0000 V ", Phone.screen(next));
        // A row view left over from the earlier display mode, passed as convertView, must still
        // come back with the variable's name.
        View row = next.variableAdapter.getView(0, gaugeRow, next.variableList);
        assertEquals("Engine speed", ((TextView) row.findViewById(R.id.variables_listview_name)).getText().toString());

        // Loading an empty ini file leaves the settings list with no rows.
        File empty = new File(settings.getFilesDir(), "empty.ini");
        empty.createNewFile();
        settings.menuAdapter.loadFile(empty.getPath());
        assertEquals(0, settings.menuAdapter.getCount());
    }

    private static Adjust_Value_Activity openTextSize(Settings settings) {
        // Row 6 opens the text size editor.
        Phone.tap(settings, R.id.Settings_activity_list1, 6);
        return Phone.open(settings, Adjust_Value_Activity.class);
    }

    @Test
    public void changeTextSizeStoresATypedValueOnOkAndKeepsItOnCancel() {
        DorvitroProCalActivity activity = Phone.start();
        Settings settings = Phone.openSettings(activity);
        Adjust_Value_Activity adjust = openTextSize(settings);
        SeekBar bar = (SeekBar) adjust.findViewById(R.id.adjust_value_activity_seekBar1);
        EditText value = (EditText) adjust.findViewById(R.id.adjust_value_activity_value);
        // The bar runs 12 below the value: 30 shows as 18, 55 as 43 and 88 as 100.0.
        assertEquals(18, bar.getProgress());
        assertEquals("30", value.getText().toString());
        value.setText("55");
        value.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(43, bar.getProgress());
        // Empty text is ignored, and the bar stays at 43.
        value.setText("");
        value.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(43, bar.getProgress());
        adjust.findViewById(R.id.adjust_value_activity_button_ok).performClick();
        Phone.returnResult(settings, adjust);
        assertEquals(55, preferences(settings).getInt("text_size", 0));
        // The main screen reads the new size on a later refresh, not at once.
        Phone.runUntil(() -> DorvitroProCalActivity.textSize == 55);

        adjust = openTextSize(settings);
        bar = (SeekBar) adjust.findViewById(R.id.adjust_value_activity_seekBar1);
        ((EditText) adjust.findViewById(R.id.adjust_value_activity_value)).setText("");
        // Moving the bar rewrites the text, but Cancel discards it, and the stored 55 stays.
        bar.setProgress(88);
        assertEquals("100.0", ((EditText) adjust.findViewById(R.id.adjust_value_activity_value)).getText().toString());
        adjust.findViewById(R.id.adjust_value_activity_button_cancel).performClick();
        assertTrue(adjust.isFinishing());
        Phone.returnResult(settings, adjust);
        assertEquals(55, preferences(settings).getInt("text_size", 0));
    }

    @Test
    public void theSensorAndScreenSettingsAreUsedByTheMainScreen() {
        DorvitroProCalActivity activity = Phone.start();
        Settings settings = Phone.openSettings(activity);
        tick(settings, "use_sensor_for_acc");
        tick(settings, "keep_screen_on");
        settings.finish();
        Phone.screen.pause().resume();
        // keep_screen_on only holds the wake lock once the main screen has resumed.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {3, 4, 0}).build());
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.main_activity_Acc_progressBar);
        // Progress is the acceleration's length times 1000: (3, 4, 0) has length 5, which gives
        // 5000. For (30, 40, 0), length 50, the bar stays at 20000.
        Phone.runUntil(() -> bar.getProgress() == 5000);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {30, 40, 0}).build());
        Phone.runUntil(() -> bar.getProgress() == 20000);

        // Turning the sensor off again unregisters the listener straight away, without a pause and
        // resume of the main screen.
        tick(settings, "use_sensor_for_acc");
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
