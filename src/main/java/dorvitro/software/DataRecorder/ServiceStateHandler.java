/*
 * Handles protocol replies. What 7 compares the version in arg1 with variables.fileVersion: a
 * match sets STATE_READY and starts polling if logging is on, and a mismatch puts the state back
 * to 4 with a toast. What 9 starts the data stream when an engine exists. What 10 passes the
 * received settings to SampleClock and publishes its status text.
 */
package dorvitro.software.DataRecorder;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

final class ServiceStateHandler extends Handler {
    ServiceStateHandler() {
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 7:
                if (Main_service.dataEngine == null) {
                    return;
                }
                if (msg.arg1 == Main_service.variables.fileVersion) {
                    Main_service.state = Main_service.STATE_READY;
                    if (Main_service.logging) {
                        Main_service.triggerPoll();
                        return;
                    }
                    return;
                }
                Log.e("MainService", "wanted: " + Main_service.variables.fileVersion + " inputed:" + msg.arg1); //$NON-NLS-1$ //$NON-NLS-2$
                // State 4 is the state ServiceMessageHandler sets while connecting, before the
                // version request is sent.
                Main_service.state = 4;
                Toast.makeText(Main_service.appContext, R.string.toast_a2l_file_mismatch, Toast.LENGTH_SHORT).show();
                return;
            case 9:
                if (Main_service.dataEngine != null) {
                    Main_service.dataEngine.startStream();
                    return;
                }
                return;
            case 10:
                // settings holds pairs laid out flat, so integer division drops an odd trailing
                // element. For example, length 5 gives pairs (0,1) and (2,3), and element 4 is
                // skipped.
                for (int i = 0; i < Main_service.dataEngine.settings.length / 2; i++) {
                    SampleClock.addSetting(Main_service.dataEngine.settings[i * 2], Main_service.dataEngine.settings[(i * 2) + 1]);
                }
                Main_service.statusText = SampleClock.getStatusText();
                // This flag is set only after statusText has been updated.
                Main_service.settingsReceived = true;
                return;
            default:
                return;
        }
    }
}
