/*
 * Loads an A2L description file on a background thread and reports the outcome through
 * Main_service's handlers and static state. An empty lastA2lFile means no file has been chosen
 * yet, so the bundled demo.a2l is used and usingDemoFile is set. The thread then calls
 * variables.loadA2L and turns result codes 1 to 4 into what-5 messages carrying a "toast" string.
 * Success is judged afterwards from variables.state, not from the result code. On success it sends
 * a what-6 message and sets the service state to 2; otherwise it sets STATE_UNINITIALIZED.
 */
package dorvitro.software.DataRecorder;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class A2lLoaderThread extends Thread {
    final Main_service service;

    A2lLoaderThread(Main_service service) {
        super();
        this.service = service;
    }

    public final void run() {
        // Android thread priorities run from -20 to 19, and lower values are more favoured, so -4
        // raises this thread above the default of 0.
        android.os.Process.setThreadPriority(-4);
        super.run();
        if (service.lastA2lFile.equals("")) { //$NON-NLS-1$
            Main_service.variables.state = ConversionState.Loading_demo_a2l;
            File demoFile = new File(Main_service.appContext.getFilesDir() + File.separator + "demo.a2l"); //$NON-NLS-1$
            // The demo file is copied out of assets once and then reused; a failed copy is deleted,
            // so the next load copies it again.
            if (!demoFile.exists()) {
                try {
                    InputStream in = Main_service.appContext.getAssets().open("demo.a2l"); //$NON-NLS-1$
                    FileOutputStream out = Main_service.appContext.openFileOutput("demo.a2l", Context.MODE_PRIVATE); //$NON-NLS-1$
                    // The file is copied one byte at a time until read() returns -1 at the end of
                    // the asset.
                    while (true) {
                        int c = in.read();
                        if (c == -1) {
                            break;
                        }
                        out.write(c);
                    }
                    out.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    demoFile.delete();
                }
            }
            // Even when the copy failed, this path is stored and passed to loadA2L below.
            service.lastA2lFile = demoFile.getAbsolutePath();
            // usingDemoFile is true only for the demo file and false for a user file.
            Main_service.usingDemoFile = true;
        } else {
            Main_service.usingDemoFile = false;
        }
        // Only codes 1 to 4 produce a toast; any other value sends nothing, and the obtained
        // message is left unused.
        byte ret = Main_service.variables.loadA2L(service.lastA2lFile);
        Message msg = Main_service.stateHandler.obtainMessage(5);
        Bundle b = new Bundle();
        switch (ret) {
            case 1:
                b.putString("toast", (String) service.getText(R.string.toast_a2l_load_error1)); //$NON-NLS-1$
                msg.setData(b);
                Main_service.stateHandler.sendMessage(msg);
                break;
            case 2:
                b.putString("toast", (String) service.getText(R.string.toast_a2l_load_error2)); //$NON-NLS-1$
                msg.setData(b);
                Main_service.stateHandler.sendMessage(msg);
                break;
            case 3:
                b.putString("toast", (String) service.getText(R.string.toast_a2l_load_error3)); //$NON-NLS-1$
                msg.setData(b);
                Main_service.stateHandler.sendMessage(msg);
                break;
            case 4:
                b.putString("toast", (String) service.getText(R.string.toast_a2l_load_error4)); //$NON-NLS-1$
                msg.setData(b);
                Main_service.stateHandler.sendMessage(msg);
                break;
        }
        // A what-6 message, with no data, is sent only after a successful load.
        if (Main_service.variables.state == ConversionState.A2L_Loaded) {
            Message msg2 = new Message();
            msg2.what = 6;
            Main_service.stateHandler.sendMessage(msg2);
            // State 2 is the lowest state that ConnectClickListener and SettingsItemClickListener
            // accept as "A2L loaded"; both reject values below 2.
            Main_service.state = 2;
            return;
        }
        Main_service.state = Main_service.STATE_UNINITIALIZED;
    }
}
