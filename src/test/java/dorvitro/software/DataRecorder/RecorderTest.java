/*
 * Runs the app end to end under Robolectric against a simulated DataRecorderDevice. Each test
 * starts the phone with Phone.start, so the demo file is already on the screen. It then works the
 * buttons or menu, chooses the device through DeviceListActivity, and waits in Phone.runUntil
 * until Main_service.state reaches the expected number. Because the service talks to the device on
 * its own threads, every check on state, toasts or screen text is made inside runUntil, not
 * straight after a click.
 */
package dorvitro.software.DataRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import device.DataRecorderDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    /**
     * Kept so a test can power the recorder off or make it refuse the link after the phone has
     * started.
     */
    private DataRecorderDevice device;

    /** The demo file on the screen, and a paired recorder of the given version. */
    private DorvitroProCalActivity start(int version) throws Exception {
        // The device must exist before Phone.start. Its last four arguments show up later as "1=20
        // 2=100" in the recorder settings status line. Version 3 connects to the demo file, while
        // version 4 gives the mismatch toast.
        device = new DataRecorderDevice(version, 1, 20, 2, 100);
        // With the adapter enabled, the record button goes straight to the device list. With it
        // disabled, the button first asks to enable Bluetooth, as the last test shows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return Phone.start();
    }

    /**
     * Opens the device list that the main screen started, taps its first row and hands that
     * screen's result back, as the system would after the user chose a device.
     */
    private static void pickDevice(DorvitroProCalActivity activity) {
        DeviceListActivity list = Phone.open(activity, DeviceListActivity.class);
        Phone.tap(list, R.id.device_list_listView, 0);
        Phone.returnResult(activity, list);
    }

    private static String status(DorvitroProCalActivity activity) {
        return ((TextView) activity.findViewById(R.id.Status_Text)).getText().toString();
    }

    @Test
    public void theRecordButtonConnectsAndShowsTheRecordersValues() throws Exception {
        DorvitroProCalActivity activity = start(3);
        activity.findViewById(R.id.main_activity_bt_record).performClick();
        assertEquals(activity.getString(R.string.toast_plz_connect_to_ecu), ShadowToast.getTextOfLatestToast());
        pickDevice(activity);
        Phone.runUntil(() -> Main_service.state == 7);
        // Each TextView's text is followed by one space in Phone.screen, so every line, the status
        // line included, ends in a space.
        String values = "A2L_Loaded \nEngine rpm 13312.0 0.0 8000.0 \nVehicleSpeed 2.0 0.0 250.0 \n"
                + "Coolant -24.0 -40.0 215.0 \nBatteryVoltage 53.27 8.0 16.0 ";
        // The rows refresh on the poll interval, so the recorder's values appear some time after
        // state 7 is reached.
        Phone.runUntil(() -> values.equals(Phone.screen(activity)));
    }

    @Test
    public void aDevicePickedWhileTheScreenWasRecreatedIsConnected() throws Exception {
        DorvitroProCalActivity activity = start(3);
        activity.findViewById(R.id.main_activity_bt_record).performClick();
        DeviceListActivity list = Phone.open(activity, DeviceListActivity.class);
        Phone.tap(list, R.id.device_list_listView, 0);
        // recreate() gives a new activity instance, and the result goes to that instance rather
        // than the one that opened the list. Reaching state 7 shows the choice survives the
        // recreation.
        Phone.returnResult(Phone.screen.recreate().get(), list);
        Phone.runUntil(() -> Main_service.state == 7);
    }

    @Test
    public void aVersionThatDiffersDropsBackToState4() throws Exception {
        DorvitroProCalActivity activity = start(4);
        activity.findViewById(R.id.main_activity_bt_record).performClick();
        pickDevice(activity);
        // The state change and the toast arrive separately, so both are awaited in one condition.
        Phone.runUntil(() -> Main_service.state == 4
                && activity.getString(R.string.toast_a2l_file_mismatch).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the lines of the first file whose name ends with the suffix. Since listFiles gives
     * no fixed order, each suffix must match a single file in the folder.
     */
    private static List<String> csv(File folder, String suffix) throws Exception {
        for (File file : folder.listFiles()) {
            if (file.getName().endsWith(suffix)) {
                return Files.readAllLines(file.toPath());
            }
        }
        throw new AssertionError("no " + suffix);
    }

    /** Times depend on when each reading came; the values are the recorder's. */
    private static void assertMatches(String values, String line) {
        // Each data line starts with a time such as "120ms", so the values passed in must start
        // with their own ";" separator.
        assertTrue(line, line.matches("\\d+ms" + values));
    }

    @Test
    public void measuringWritesTheThreeCsvFilesAndStopClosesThem() throws Exception {
        DorvitroProCalActivity activity = start(3);
        activity.findViewById(R.id.main_activity_bt_measuring).performClick();
        assertEquals(activity.getString(R.string.toast_plz_start_measuring_first), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.main_activity_bt_record).performClick();
        pickDevice(activity);
        // The groups are asked for one after the other; each list is known once asked for.
        Phone.runUntil(() -> Main_service.state == 7 && Main_service.dataEngine.syncChannels != null);
        activity.findViewById(R.id.main_activity_bt_measuring).performClick();
        // The measuring button changes the state at once, with no need to wait.
        assertEquals(8, Main_service.state);
        // A whole poll cycle, the Syn group's reading included, while measuring.
        for (boolean received : new boolean[] {false, true, false}) {
            Phone.runUntil(() -> Main_service.dataEngine.syncReceived == received);
        }
        activity.findViewById(R.id.main_activity_bt_stop).performClick();
        assertEquals(6, Main_service.state);
        assertFalse(Main_service.logging);
        // The state is checked again after 300 ms so that a later poll cannot quietly undo the
        // stop.
        Phone.run(300);
        assertEquals(6, Main_service.state);

        // Exactly one session folder is expected under the external storage Dorvitro folder, which
        // holds the three CSV files.
        File[] sessions = new File(Environment.getExternalStorageDirectory(), "Dorvitro").listFiles();
        assertEquals(1, sessions.length);
        List<String> fast = csv(sessions[0], "_Data_20ms.csv");
        assertEquals("Lang_ID:9", fast.get(0));
        assertEquals("time;EngineSpeed;VehicleSpeed;IgnitionAngle;TorqueRequest;LAcc", fast.get(1));
        assertEquals("ms;rpm;km/h;deg;Nm;m/s^2", fast.get(2));
        assertEquals("type;UWORD;UBYTE;SBYTE;SWORD;ULONG", fast.get(3));
        assertEquals("COEFFS;0.25;1.0;0.5;0.1;0.001", fast.get(4));
        assertEquals("Description@*&\"Engine speed\"@*&\"Vehicle speed\"@*&\"Ignition angle\"@*&\"Torque request\"@*&\"Linear acceleration\"", fast.get(8));
        assertEquals("Rate:20", fast.get(9));
        assertMatches(";53248;2;3;-12284;0", fast.get(10));
        assertTrue(fast.size() > 11);
        List<String> medium = csv(sessions[0], "_Data_100ms.csv");
        assertEquals("Offset;-40.0;0.0", medium.get(5));
        assertMatches(";16;53266", medium.get(10));
        List<String> sync = csv(sessions[0], "_Data_syn.csv");
        assertEquals("HValue;1000000.0;25.0", sync.get(6));
        assertMatches(";53280;53284", sync.get(10));
    }

    @Test
    public void readDtcShowsTheRecordersSettingsAndALostLinkReturnsToState3() throws Exception {
        DorvitroProCalActivity activity = start(3);
        // Reading the trouble codes before any device is connected first asks for a device.
        shadowOf(activity).clickMenuItem(R.id.menu_read_dtc);
        pickDevice(activity);
        Phone.runUntil(() -> Main_service.state == 6);
        // Once connected, a second click puts the recorder's settings into the status line.
        shadowOf(activity).clickMenuItem(R.id.menu_read_dtc);
        Phone.runUntil(() -> status(activity).equals("A2L_Loaded Recorder settings: 1=20 2=100"));

        device.powerOff();
        Phone.runUntil(() -> Main_service.state == 3);
    }

    @Test
    public void aFailedConnectionReturnsToState3WithAToast() throws Exception {
        DorvitroProCalActivity activity = start(3);
        device.refuseConnection();
        activity.findViewById(R.id.main_activity_bt_record).performClick();
        pickDevice(activity);
        // The toast text is a literal here, not a string resource, so it is compared as typed.
        Phone.runUntil(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, Main_service.state);
    }

    @Test
    public void withBluetoothOffTheRecordButtonAsksToEnableIt() throws Exception {
        DorvitroProCalActivity activity = start(3);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.findViewById(R.id.main_activity_bt_record).performClick();
        IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // A cancelled answer only gives the leaving toast, and the same request is then answered
        // OK, which opens the device list.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        DeviceListActivity list = Phone.open(activity, DeviceListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.device_list_listView);
        assertEquals(DataRecorderDevice.NAME + "\n" + DataRecorderDevice.ADDRESS, rows.getAdapter().getItem(0));
    }
}
