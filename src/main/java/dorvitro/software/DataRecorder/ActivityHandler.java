package dorvitro.software.DataRecorder;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 fills the main screen's variable list; other codes are ignored.
 */
final class ActivityHandler extends Handler {
    final DorvitroProCalActivity activity;

    ActivityHandler(DorvitroProCalActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the looper this handler was created on, so the list is always filled on that thread.
     */
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 0) {
            DorvitroProCalActivity.refreshVariableList(activity);
        }
    }
}
