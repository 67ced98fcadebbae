/*
 * Handles service messages on this handler's looper. What 1 carries a link state in arg1. What 2
 * and 4 carry a connected device name, which is shown in a toast. What 5 carries a "toast" string.
 * What 6 clears the three channel groups and loads default_vars.ini, first copying it from the
 * assets if it is missing from the files directory. Every branch returns, so no case falls through
 * into the next.
 */
package dorvitro.software.DataRecorder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class ServiceMessageHandler extends Handler {
    ServiceMessageHandler() {
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    // Link states 0 and 1 are handled alike: the data engine is detached,
                    // linkStatus goes to 0, the recorder's static state is cleared, and the state
                    // falls back to STATE_CONNECTING.
                    case 0:
                    case 1:
                        Main_service.bluetoothLink.setDataEngine(null);
                        Main_service.linkStatus = 0;
                        SensorRecorder.clearStatic();
                        Main_service.state = Main_service.STATE_CONNECTING;
                        return;
                    case 2:
                        // State 2 only updates linkStatus; Main_service.state is left unchanged.
                        Main_service.linkStatus = 1;
                        return;
                    case 3:
                        // Connected: the state passes through 4 to 5 within this handler, and the
                        // version request starts 500 ms later.
                        Main_service.linkStatus = 2;
                        Main_service.state = 4;
                        SensorRecorder.init();
                        // The engine is stopped before it is attached to the Bluetooth link.
                        Main_service.dataEngine.stopRecording();
                        Main_service.bluetoothLink.setDataEngine(Main_service.dataEngine);
                        Main_service.handler.postDelayed(Main_service.versionRequest, 500);
                        Main_service.state = 5;
                        return;
                    default:
                        return;
                }
            case 2:
                Main_service.deviceName = msg.getData().getString("device_name"); //$NON-NLS-1$
                Toast.makeText(Main_service.appContext, "Connected to " + Main_service.deviceName, Toast.LENGTH_SHORT).show(); //$NON-NLS-1$
                return;
            case 4:
                Main_service.deviceName = msg.getData().getString("device_name"); //$NON-NLS-1$
                Toast.makeText(Main_service.appContext, "Connected to " + Main_service.deviceName, Toast.LENGTH_SHORT).show(); //$NON-NLS-1$
                return;
            case 5:
                Toast.makeText(Main_service.appContext, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show(); //$NON-NLS-1$
                return;
            case 6:
                // The channel groups are set to null before the file is loaded. If the file still
                // does not exist after the copy attempt, loadConfigFile is skipped and the groups
                // stay null.
                Main_service.channels20ms = null;
                Main_service.channels100ms = null;
                Main_service.channelsSyn = null;
                File variableFile = new File(Main_service.appContext.getFilesDir() + File.separator + "default_vars.ini"); //$NON-NLS-1$
                if (!variableFile.exists()) {
                    try {
                        InputStream inputStream = Main_service.appContext.getAssets().open("default_vars.ini"); //$NON-NLS-1$
                        FileOutputStream fileOutputStream = Main_service.appContext.openFileOutput("default_vars.ini", Context.MODE_PRIVATE); //$NON-NLS-1$
                        // The copy reads and writes byte by byte until read() returns -1.
                        while (true) {
                            int c = inputStream.read();
                            if (c == -1) {
                                break;
                            }
                            fileOutputStream.write(c);
                        }
                        fileOutputStream.close();
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (variableFile.exists()) {
                    Main_service.loadConfigFile(variableFile.getAbsolutePath());
                }
                return;
            default:
                return;
        }
    }
}
