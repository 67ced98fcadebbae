/*
 * Sends settings clicks by item key. change_text_size opens Adjust_Value_Activity with request
 * code 0, passing the current text_size (default 30), bounds 12 and 100, factor 1 and addition 0,
 * all as strings. manage_main_var_list opens MainVarList_Manager. manage_recorded_vars_list opens
 * Variables_Manager only when the state is from 2 up to STATE_READY. Below that range the user is
 * asked to load an A2L file, and above it to stop measuring. Other keys do nothing.
 */
package dorvitro.software.DataRecorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    final Settings settings;

    SettingsItemClickListener(Settings settings) {
        this.settings = settings;
    }

    public final void onItemClick(AdapterView av, View v, int position, long id) {
        if (settings.menuAdapter.items[position].key.equals("change_text_size")) { //$NON-NLS-1$
            SharedPreferences prefs = settings.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE); //$NON-NLS-1$
            Intent ava = new Intent();
            ava.setClass(settings, Adjust_Value_Activity.class);
            ava.putExtra("value", String.valueOf(prefs.getInt("text_size", 30))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            ava.putExtra("min", "12"); //$NON-NLS-1$ //$NON-NLS-2$
            ava.putExtra("max", "100"); //$NON-NLS-1$ //$NON-NLS-2$
            ava.putExtra("factor", "1"); //$NON-NLS-1$ //$NON-NLS-2$
            ava.putExtra("addition", "0");
            settings.startActivityForResult(ava, 0);
        } else if (settings.menuAdapter.items[position].key.equals("manage_main_var_list")) { //$NON-NLS-1$
            Intent intent = new Intent();
            intent.setClass(settings, MainVarList_Manager.class);
            settings.startActivity(intent);
        } else if (settings.menuAdapter.items[position].key.equals("manage_recorded_vars_list")) { //$NON-NLS-1$
            // The state is copied into settings.measureState before the checks, so both
            // comparisons use the same value.
            settings.measureState = Main_service.state;
            if (settings.measureState < 2) {
                Toast.makeText(settings, R.string.toast_plz_Load_a2l_first, Toast.LENGTH_SHORT).show();
            } else if (settings.measureState > Main_service.STATE_READY) {
                Toast.makeText(settings, R.string.toast_plz_stop_measuring_first, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent2 = new Intent(settings, Variables_Manager.class);
                settings.startActivity(intent2);
            }
        }
    }
}
