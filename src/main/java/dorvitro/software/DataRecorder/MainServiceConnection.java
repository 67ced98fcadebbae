/*
 * Connects the activity to Main_service once binding completes. The service object is taken
 * straight from the ServiceBinder, and its Bluetooth adapter is copied into the activity. It then
 * marks the activity connected, applies keep_screen_on to the wake lock, and starts or stops the
 * sensors from the activity's useSensorForAcc flag. If the service is still uninitialized, it
 * restores the last file.
 */
package dorvitro.software.DataRecorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

final class MainServiceConnection implements ServiceConnection {
    final DorvitroProCalActivity activity;

    MainServiceConnection(DorvitroProCalActivity activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast holds only for a ServiceBinder, whose getService returns the Main_service
        // object itself.
        activity.service = ((ServiceBinder) service).getService();
        activity.bluetoothAdapter = activity.service.getBluetoothAdapter();
        Log.e("MainActivity", "============> Service connected"); //$NON-NLS-1$ //$NON-NLS-2$
        DorvitroProCalActivity.setServiceConnected(activity);
        Main_service.setWakeLockHeld(activity.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE).getBoolean("keep_screen_on", false)); //$NON-NLS-1$ //$NON-NLS-2$
        if (activity.useSensorForAcc) {
            Main_service.startSensors();
        } else {
            Main_service.stopSensors();
        }
        if (Main_service.state == Main_service.STATE_UNINITIALIZED) {
            activity.service.restoreLastFile();
        }
    }

    public final void onServiceDisconnected(ComponentName className) {
        // After a disconnect, activity.service is null until the next onServiceConnected, so users
        // of it must check for null.
        activity.service = null;
        Log.e("MainActivity", "============> Service disconnected"); //$NON-NLS-1$ //$NON-NLS-2$
        Toast.makeText(activity, "Service disconnected!", Toast.LENGTH_LONG).show(); //$NON-NLS-1$
    }
}
