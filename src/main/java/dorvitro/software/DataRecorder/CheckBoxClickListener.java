package dorvitro.software.DataRecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

/**
 * Saves a settings checkbox's new state under its item key in preferences.xml. It then re-reads
 * use_sensor_for_acc, so a click on any checkbox, not only that one, starts or stops the sensors
 * to match the stored flag.
 */
final class CheckBoxClickListener implements View.OnClickListener {
    final SettingsAdapter adapter;
    private final int position;
    private final CheckBox checkBox;

    CheckBoxClickListener(SettingsAdapter settingsAdapter, int i, CheckBox checkBox) {
        this.adapter = settingsAdapter;
        this.position = i;
        this.checkBox = checkBox;
    }

    public final void onClick(View v) {
        SharedPreferences prefs = this.adapter.context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The position is fixed when the listener is made in SettingsAdapter.getView, so it names
        // the row the checkbox belongs to.
        edit.putBoolean(this.adapter.items[this.position].key, this.checkBox.isChecked());
        // commit() writes synchronously, and the read of use_sensor_for_acc just below already
        // sees the value stored here.
        edit.commit();
        if (prefs.getBoolean("use_sensor_for_acc", false)) {
            Main_service.startSensors();
        } else {
            Main_service.stopSensors();
        }
    }
}
