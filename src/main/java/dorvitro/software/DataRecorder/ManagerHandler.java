/*
 * Handles messages on the looper of the thread that created it. Code 0 calls refreshSelected on
 * the variables manager, and other codes are ignored.
 */
package dorvitro.software.DataRecorder;

import android.os.Handler;
import android.os.Message;

final class ManagerHandler extends Handler
{

    ManagerHandler(Variables_Manager variables_manager)
    {
        manager = variables_manager;
    }

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        switch(message.what)
        {
        case 0:
            manager.refreshSelected();
            break;
        default:
            break;
        }
    }

    final Variables_Manager manager;
}
