/*
 * Robolectric tests of the settings screens: the main-list manager, the recorded-variables
 * manager, the attribute screen and the file picker. Input files are written into the external
 * storage directory with write, loaded through the picker with loadFile, and the picker's rows are
 * read with rows. Each test checks both the screen's adapters and what reaches Main_service, the
 * preferences, the saved ini files and the main screen text.
 */
package dorvitro.software.DataRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    private static File write(String name, String text) throws Exception {
        // Overwrites any file of that name and returns it so a test can delete or inspect it.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file;
    }

    /** Picks the file through the picker that the screen opened, and hands it back. */
    private static void loadFile(android.app.Activity screen, int loadButton) {
        // The picker must ask for "ini" and row 0 is tapped, so the file just written has to be
        // the first listed row.
        screen.findViewById(loadButton).performClick();
        frm_openfile picker = Phone.open(screen, frm_openfile.class);
        assertEquals("ini", picker.getIntent().getStringExtra("filetype"));
        Phone.tap(picker, R.id.filelist_listView, 0);
        Phone.returnResult(screen, picker);
    }

    @Test
    public void theMainVarListAddsRemovesSearchesLoadsAndSaves() throws Exception {
        DorvitroProCalActivity activity = Phone.start();
        Settings settings = Phone.openSettings(activity);
        // Row 7 of the settings list opens the main-list manager; row 8 opens the
        // recorded-variables manager.
        Phone.tap(settings, R.id.Settings_activity_list1, 7);
        MainVarList_Manager manager = Phone.open(settings, MainVarList_Manager.class);
        shadowOf(Looper.getMainLooper()).idle();
        // allAdapter lists every measurement of the demo, while the static selectedAdapter starts
        // with the four main-list channels.
        assertEquals("EngineSpeed VehicleSpeed IgnitionAngle TorqueRequest CoolantTemp BatteryVoltage "
                + "DistanceCounter FuelCorrection", Phone.names(manager.allAdapter));
        assertEquals("EngineSpeed VehicleSpeed CoolantTemp BatteryVoltage", Phone.names(MainVarList_Manager.selectedAdapter));

        // Tapping the same row twice adds IgnitionAngle once and toasts on the second tap;
        // removing selected row 0 and re-adding EngineSpeed puts it at the end.
        Phone.tap(manager, R.id.main_var_list_listView, 2);
        Phone.tap(manager, R.id.main_var_list_listView, 2);
        assertEquals("IgnitionAngle already exists.", ShadowToast.getTextOfLatestToast());
        Phone.tap(manager, R.id.main_var_list_listView_selected, 0);
        Phone.tap(manager, R.id.main_var_list_listView, 0);
        assertEquals("VehicleSpeed CoolantTemp BatteryVoltage IgnitionAngle EngineSpeed", Phone.names(MainVarList_Manager.selectedAdapter));

        ((EditText) manager.findViewById(R.id.main_var_list_search_text)).setText("SPEED");
        assertEquals(0, manager.matchPosition);
        manager.findViewById(R.id.main_var_list_bt_next).performClick();
        assertEquals(1, manager.matchPosition);

        // Loading keeps the file's order and skips blank lines and names not in the file, leaving
        // FuelCorrection then EngineSpeed.
        write("main.ini", "FuelCorrection\nNoSuchName\n\nEngineSpeed\n");
        loadFile(manager, R.id.main_var_list_bt_loadFile);
        assertEquals("FuelCorrection EngineSpeed", Phone.names(MainVarList_Manager.selectedAdapter));
        // OK must finish and save one name per line with a trailing newline; the main screen then
        // shows only those two channels.
        manager.findViewById(R.id.main_var_list_bt_ok).performClick();
        assertTrue(manager.isFinishing());
        assertEquals("FuelCorrection\nEngineSpeed\n",
                new String(Files.readAllBytes(new File(manager.getFilesDir(), "default_mainvarslist.ini").toPath())));
        Phone.runUntil(() -> Phone.screen(activity).equals("A2L_Loaded \nEngine rpm .0 0.0 8000.0 \nFuelCorrection .0 -25.0 25.0 "));
    }

    @Test
    public void recordedVarsAreRefusedBeforeLoadingAndRebuildTheChannelGroups() throws Exception {
        DorvitroProCalActivity activity = Phone.start();
        Settings settings = Phone.openSettings(activity);
        // While the state is 1 the manager is refused with a toast and not started; state 2 lets
        // it open.
        Main_service.state = 1;
        Phone.tap(settings, R.id.Settings_activity_list1, 8);
        assertEquals(activity.getString(R.string.toast_plz_Load_a2l_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        Main_service.state = 2;
        Phone.tap(settings, R.id.Settings_activity_list1, 8);
        Variables_Manager manager = Phone.open(settings, Variables_Manager.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The 20ms group shows first; choosing radioSyn shows the synchronous group instead.
        assertEquals("EngineSpeed VehicleSpeed IgnitionAngle TorqueRequest", Phone.names(manager.selectedAdapter));
        manager.radioSyn.performClick();
        assertEquals("DistanceCounter FuelCorrection", Phone.names(manager.selectedAdapter));

        // Lines "20ms", "100ms" and "Syn" start a group, and unknown or blank lines are skipped;
        // the loaded file replaces every group, and the Syn group shows because radioSyn is still
        // chosen.
        write("vars.ini", "20ms\nVehicleSpeed\nNoSuchName\n100ms\nCoolantTemp\n\nSyn\nFuelCorrection\n");
        loadFile(manager, R.id.variables_manager_bt_loadFile);
        assertEquals("FuelCorrection", Phone.names(manager.selectedAdapter));
        manager.radio100.performClick();
        assertEquals("CoolantTemp", Phone.names(manager.selectedAdapter));
        // In the 100ms group EngineSpeed is added once, the second tap toasts, and removing
        // selected row 0 drops CoolantTemp.
        Phone.tap(manager, R.id.variables_manager_listView, 0);
        Phone.tap(manager, R.id.variables_manager_listView, 0);
        assertEquals("EngineSpeed already exists.", ShadowToast.getTextOfLatestToast());
        Phone.tap(manager, R.id.variables_manager_listView_selected, 0);
        assertEquals("EngineSpeed", Phone.names(manager.selectedAdapter));
        ((EditText) manager.findViewById(R.id.variables_manager_search_text)).setText("torque");
        // The "torque" match is found at position 3, and next moves on to position 8.
        assertEquals(3, manager.matchPosition);
        manager.findViewById(R.id.variables_manager_bt_next).performClick();
        assertEquals(8, manager.matchPosition);

        manager.findViewById(R.id.variables_manager_bt_ok).performClick();
        assertTrue(manager.isFinishing());
        // The saved file lists the groups in the order 20ms, 100ms, Syn, and Main_service's
        // channel arrays must already match it.
        assertEquals("20ms\nVehicleSpeed\n100ms\nEngineSpeed\nSyn\nFuelCorrection\n",
                new String(Files.readAllBytes(new File(manager.getFilesDir(), "default_vars.ini").toPath())));
        assertEquals("VehicleSpeed", Main_service.channels20ms[0].name);
        assertEquals(1, Main_service.channels20ms.length);
        assertEquals("EngineSpeed", Main_service.channels100ms[0].name);
        Phone.runUntil(() -> Phone.screen(activity).equals("A2L_Loaded \nVehicleSpeed .0 0.0 250.0 \nEngine rpm .0 0.0 8000.0 "));

        // A fresh manager binds the service, and destroying it must release exactly one bound
        // connection.
        ActivityController<Variables_Manager> again = Robolectric.buildActivity(Variables_Manager.class).setup();
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        again.pause().stop().destroy();
        assertEquals(bound - 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void attributesAreValidatedSavedAndShownOnTheMainList() {
        DorvitroProCalActivity activity = Phone.start();
        ListView list = (ListView) activity.findViewById(R.id.main_activity_variables_listView);
        // Row 0 is EngineSpeed; its fields show alias, min, second value and max.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Variables_Attribute_Activity attributes = Phone.open(activity, Variables_Attribute_Activity.class);
        EditText alias = (EditText) attributes.findViewById(R.id.var_attrs_activity_edittext_alias);
        EditText min = (EditText) attributes.findViewById(R.id.var_attrs_activity_edittext_A);
        EditText second = (EditText) attributes.findViewById(R.id.var_attrs_activity_edittext_B);
        EditText max = (EditText) attributes.findViewById(R.id.var_attrs_activity_edittext_C);
        assertEquals("Engine rpm 0.0 6000.0 8000.0", alias.getText() + " " + min.getText() + " " + second.getText() + " " + max.getText());

        // A non-numeric min must toast an input error and keep the screen open.
        min.setText("low");
        attributes.findViewById(R.id.var_attrs_activity_button_ok).performClick();
        assertEquals(activity.getString(R.string.toast_input_error), ShadowToast.getTextOfLatestToast());
        assertFalse(attributes.isFinishing());

        alias.setText("Rpm");
        min.setText("100");
        second.setText("50");
        max.setText("100");
        // Refresh adjusts the fields without saving: with min 100, second 50 and max 100 it yields
        // 100, 100, 101, so the second value is raised to min and max ends above min; the stored
        // min stays 0.
        attributes.findViewById(R.id.var_attrs_activity_button_refresh).performClick();
        assertEquals("100.0 100.0 101.0", min.getText() + " " + second.getText() + " " + max.getText());
        assertEquals(0f, Main_service.preferences.getFloat("EngineSpeed|min", -1), 0);
        // OK stores the alias under the measurement name, and the main list must then show the new
        // alias with min 100 and max 101.
        attributes.findViewById(R.id.var_attrs_activity_button_ok).performClick();
        assertTrue(attributes.isFinishing());
        assertEquals("Rpm", Main_service.preferences.getString("EngineSpeed", null));
        Phone.runUntil(() -> Phone.screen(activity).contains("\nRpm .0 100.0 101.0 \n"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        attributes = Phone.open(activity, Variables_Attribute_Activity.class);
        ((EditText) attributes.findViewById(R.id.var_attrs_activity_edittext_alias)).setText("Other");
        // Cancel must finish without storing the changed alias.
        attributes.findViewById(R.id.var_attrs_activity_button_cancel).performClick();
        assertTrue(attributes.isFinishing());
        assertEquals("Rpm", Main_service.preferences.getString("EngineSpeed", null));
    }

    @Test
    public void theFilePickerListsFoldersThenFilesOfTheTypeAndMovesBetweenFolders() throws Exception {
        // The picker must list visible folders first, then files of the requested type with any
        // letter case, sorted without regard to case; .hidden and x.ini stay out.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        new File(root, "b").mkdir();
        new File(root, "A").mkdir();
        new File(root, ".hidden").mkdir();
        write("z.a2l", "");
        write("Y.A2L", "");
        write("x.ini", "");
        write("A/inner.a2l", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), frm_openfile.class).putExtra("filetype", "a2l");
        frm_openfile picker = Robolectric.buildActivity(frm_openfile.class, intent).setup().get();
        assertEquals("A b Y.A2L z.a2l", rows(picker));
        // Entering A shows a ".." parent row; tapping it returns to the root.
        Phone.tap(picker, R.id.filelist_listView, 0);
        assertEquals(".. inner.a2l", rows(picker));
        Phone.tap(picker, R.id.filelist_listView, 0);
        assertEquals("A b Y.A2L z.a2l", rows(picker));
        Phone.tap(picker, R.id.filelist_listView, 0);
        // Inside A again, the back key must return to the root and report the key as not consumed.
        assertFalse(picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("A b Y.A2L z.a2l", rows(picker));
        Phone.tap(picker, R.id.filelist_listView, 3);
        // Tapping a file row returns its full path as "filename".
        assertEquals(new File(root, "z.a2l").getPath(), shadowOf(picker).getResultIntent().getStringExtra("filename"));
        new File(root, "b").delete();
        // Entering a folder that no longer exists leaves only the ".." row.
        Phone.tap(picker, R.id.filelist_listView, 1);
        assertEquals("..", rows(picker));

        // With storage removed, the list holds only the notice row.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        picker = Robolectric.buildActivity(frm_openfile.class, intent).setup().get();
        assertEquals(picker.getString(R.string.ListNotice_sdcard_not_exist), rows(picker));
    }

    /**
     * Joins the entry names of all rows with single spaces, with no trailing space.
     */
    private static String rows(frm_openfile picker) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < picker.adapter.getCount(); i++) {
            rows.append(picker.adapter.getEntry(i).name).append(' ');
        }
        return rows.toString().trim();
    }
}
