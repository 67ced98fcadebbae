/*
 * Robolectric tests of the main screen, each starting it through Phone.start and then checking the
 * loaded demo channels, stored aliases, hiding and showing the buttons, the auto-hide delay, the
 * long press to a channel's attributes, picking A2L files, the about page and exit. They read and
 * set static state on Main_service and DataRecorderParser directly, so an expected state such as 2
 * (loaded) or 7 (measuring) is forced by assignment rather than reached.
 */
package dorvitro.software.DataRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static String text(Context context, int id) {
        return context.getString(id);
    }

    /**
     * Counts the visible views among the button row, status text and progress bar; the assertion
     * requires all three to change together, so a partly hidden screen fails the test instead of
     * returning false.
     */
    private static boolean buttonsShown(DorvitroProCalActivity activity) {
        int shown = 0;
        for (int id : new int[] {R.id.main_linearLayout2, R.id.Status_Text, R.id.main_activity_progressBar1}) {
            shown += activity.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertTrue("all or none shown", shown == 0 || shown == 3);
        return shown == 3;
    }

    @Test
    public void startLoadsTheDemoFileAndShowsTheMainListChannels() {
        DorvitroProCalActivity activity = Phone.start();
        // The demo file's groups: 4 channels in channels20ms, 2 in channels100ms and 2 in
        // channelsSyn.
        assertEquals(4, Main_service.channels20ms.length);
        assertEquals(2, Main_service.channels100ms.length);
        assertEquals(2, Main_service.channelsSyn.length);
        // The screen text is a status line, then one line per main-list channel: shown name or
        // alias, current value, then min and max; EngineSpeed appears under its default alias
        // "Engine rpm".
        assertEquals("A2L_Loaded \nEngine rpm .0 0.0 8000.0 \nVehicleSpeed .0 0.0 250.0 \n"
                + "Coolant -40.0 -40.0 215.0 \nBatteryVoltage .0 8.0 16.0 ", Phone.screen(activity));
        // 100 fits ScreenRefreshHandler's 100 * lineIndex / measurementLines once lineIndex has
        // reached measurementLines.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.main_activity_progressBar1)).getProgress());
    }

    @Test
    public void defaultAliasesDoNotOverwriteAStoredAlias() {
        // Stores an alias for CoolantTemp before start; the screen must keep "Water", while the
        // default second value of EngineSpeed (6000) is still written under "EngineSpeed|2nd".
        RuntimeEnvironment.getApplication().getSharedPreferences("personal_config.xml", 0).edit()
                .putString("CoolantTemp", "Water").commit();
        DorvitroProCalActivity activity = Phone.start();
        assertTrue(Phone.screen(activity).contains("\nWater -40.0 -40.0 215.0 "));
        assertEquals(6000f, Main_service.preferences.getFloat("EngineSpeed|2nd", 0), 0);
    }

    @Test
    public void hideMenuHidesTheButtonsAndATouchShowsThemAgain() {
        DorvitroProCalActivity activity = Phone.start();
        // Hide menu must hide all three views and toast how to get them back; a click on
        // main_linearLayout3 must show them again.
        shadowOf(activity).clickMenuItem(R.id.menu_hide_menu);
        assertFalse(buttonsShown(activity));
        assertEquals(text(activity, R.string.toast_click_screen_to_show_buttons_again), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.main_linearLayout3).performClick();
        assertTrue(buttonsShown(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_hide_menu);
        // A tap on a list row must also show them, as VarItemClickListener calls
        // ScreenTouchListener.showButtons.
        Phone.tap(activity, R.id.main_activity_variables_listView, 1);
        assertTrue(buttonsShown(activity));

        activity.findViewById(R.id.main_activity_bt_menu).performClick();
        // Idling runs the work posted by openOptionsMenu; the window's options panel state is then
        // read through reflection, and finding menu_read_dtc shows the options menu was built.
        shadowOf(Looper.getMainLooper()).idle();
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        Menu menu = ReflectionHelpers.getField(panel, "menu");
        assertNotNull(menu.findItem(R.id.menu_read_dtc));
    }

    @Test
    public void autoHideHidesTheButtonsAfterTwoSecondsOfRefreshes() {
        // After the click restarts the hide timer, the views must still show at 1.5 s and be
        // hidden by 2.5 s, so the delay lies between the two.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences.xml", 0).edit()
                .putBoolean("auto_hide_buttons", true).commit();
        DorvitroProCalActivity activity = Phone.start();
        activity.findViewById(R.id.main_linearLayout3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(buttonsShown(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(buttonsShown(activity));
    }

    @Test
    public void aLongPressOpensTheAttributesOfThatChannel() {
        DorvitroProCalActivity activity = Phone.start();
        ListView list = (ListView) activity.findViewById(R.id.main_activity_variables_listView);
        // Long-pressing row 2 must consume the event (true); var_index comes from the row's
        // variable index, so it names CoolantTemp in DataRecorderParser.measurements rather than
        // measurement 2.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Variables_Attribute_Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("CoolantTemp", DataRecorderParser.measurements[intent.getIntExtra("var_index", -1)].name);
    }

    /**
     * Opens the A2L menu, checks the picker asks for "a2l", taps each row whose entry name matches
     * and hands the picker's result back; with no match nothing is tapped.
     */
    private static String pickFile(DorvitroProCalActivity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.menu_Open_a2l_file);
        frm_openfile picker = Phone.open(activity, frm_openfile.class);
        assertEquals("a2l", picker.getIntent().getStringExtra("filetype"));
        for (int i = 0; i < picker.adapter.getCount(); i++) {
            if (picker.adapter.getEntry(i).name.equals(name)) {
                Phone.tap(picker, R.id.filelist_listView, i);
            }
        }
        Phone.returnResult(activity, picker);
        return name;
    }

    @Test
    public void openA2lFileLoadsThePickedFileAndToastsALoadError() throws Exception {
        DorvitroProCalActivity activity = Phone.start();
        InputStream demo = activity.getAssets().open("demo.a2l");
        String a2l = new String(demo.readAllBytes(), StandardCharsets.UTF_8);
        File root = Environment.getExternalStorageDirectory();
        try (FileWriter out = new FileWriter(new File(root, "mine.a2l"))) {
            // Two copies of the bundled demo: version 7 tells a loaded copy apart from the demo's
            // 3, and the non-numeric version makes loading fail.
            out.write(a2l.replace("Version_of_file 3", "Version_of_file 7"));
        }
        try (FileWriter out = new FileWriter(new File(root, "broken.a2l"))) {
            out.write(a2l.replace("Version_of_file 3", "Version_of_file x"));
        }
        pickFile(activity, "mine.a2l");
        // The picked result only marks the file as changed; the loading happens later on the
        // refresh path, which clears the flag, so the test waits for state 2 with version 7.
        assertTrue(activity.a2lChanged);
        Phone.runUntil(() -> Main_service.state == 2 && Main_service.variables.fileVersion == 7);
        assertFalse(activity.a2lChanged);
        assertFalse(Main_service.usingDemoFile);
        // The picked path is kept as last_a2l in preferences.xml.
        assertEquals(new File(root, "mine.a2l").getPath(), activity.getSharedPreferences("preferences.xml", 0).getString("last_a2l", ""));

        pickFile(activity, "broken.a2l");
        // The broken file must drop the state to 0 and end in the second load-error toast.
        Phone.runUntil(() -> Main_service.state == 0);
        Phone.runUntil(() -> text(activity, R.string.toast_a2l_load_error2).equals(ShadowToast.getTextOfLatestToast()));

        // State 1 must refuse the menu with the is-loading toast and state 7 with the
        // stop-measuring toast; in both cases clickMenuItem returns false and no picker starts.
        Main_service.state = 1;
        assertFalse(shadowOf(activity).clickMenuItem(R.id.menu_Open_a2l_file));
        assertEquals(text(activity, R.string.toast_a2l_is_loading), ShadowToast.getTextOfLatestToast());
        Main_service.state = 7;
        assertFalse(shadowOf(activity).clickMenuItem(R.id.menu_Open_a2l_file));
        assertEquals(text(activity, R.string.toast_plz_stop_measuring_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheBundledPageAndExitStopsTheService() throws Exception {
        DorvitroProCalActivity activity = Phone.start();
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        About_us about = Phone.open(activity, About_us.class);
        WebView page = (WebView) about.findViewById(R.id.AboutActivity_contentWeb);
        // The page comes from the bundled asset, whose text must mention DataRecorder.
        assertEquals("file:///android_asset/about us.htm", shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(about.getAssets().open("about us.htm").readAllBytes(), StandardCharsets.UTF_8).contains("DataRecorder"));

        // Exit must finish the screen; after it is torn down, no service connection may stay bound
        // and Main_service must have been stopped.
        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        assertTrue(activity.isFinishing());
        Phone.screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(Main_service.class.getName(), stopped.getComponent().getClassName());
    }
}
