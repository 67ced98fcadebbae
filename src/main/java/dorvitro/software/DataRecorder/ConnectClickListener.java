/*
 * Handles the connect button by looking at Main_service.state. At STATE_READY it triggers a poll.
 * From state 2 up to just below STATE_READY it starts the Bluetooth flow: it asks the user to
 * enable the adapter if needed, or else opens the device list. Below 2 it asks the user to load an
 * A2L file first. Above STATE_READY it does nothing further.
 */
package dorvitro.software.DataRecorder;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class ConnectClickListener implements View.OnClickListener {
    final DorvitroProCalActivity activity;

    ConnectClickListener(DorvitroProCalActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        DorvitroProCalActivity.resetHideTimer();
        activity.measureState = Main_service.state;
        // logging is set before any state check, so even a refused click leaves it true;
        // ServiceStateHandler later polls when a version reply matches and logging is true.
        Main_service.logging = true;
        if (activity.measureState == Main_service.STATE_READY) {
            Main_service.triggerPoll();
        } else if (activity.measureState < Main_service.STATE_READY) {
            if (activity.measureState < 2) {
                Toast.makeText(activity.appContext, R.string.toast_plz_Load_a2l_first, Toast.LENGTH_SHORT).show();
                return;
            }
            activity.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (activity.bluetoothAdapter == null) {
                Toast.makeText(activity.appContext, "Bluetooth is not available", Toast.LENGTH_LONG).show(); //$NON-NLS-1$
                return;
            }
            if (!activity.bluetoothAdapter.isEnabled()) {
                Intent bluetoothIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"); //$NON-NLS-1$
                // Request code 3 identifies the enable-Bluetooth result when it comes back to the
                // activity.
                activity.startActivityForResult(bluetoothIntent, 3);
            } else {
                activity.openDeviceList();
            }
            // The toast follows both the enable request and the device list.
            Toast.makeText(activity, R.string.toast_plz_connect_to_ecu, Toast.LENGTH_SHORT).show();
        }
    }
}
