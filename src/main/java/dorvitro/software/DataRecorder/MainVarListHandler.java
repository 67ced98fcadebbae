/*
 * Refreshes MainVarList_Manager's lists on a what-0 message and ignores every other message.
 */
package dorvitro.software.DataRecorder;

import android.os.Handler;
import android.os.Message;

final class MainVarListHandler extends Handler {
    public final void handleMessage(Message inputMessage) {
        super.handleMessage(inputMessage);
        switch (inputMessage.what) {
            case 0:
                MainVarList_Manager.refreshLists();
                return;
            default:
                return;
        }
    }
}
