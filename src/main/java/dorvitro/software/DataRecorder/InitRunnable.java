package dorvitro.software.DataRecorder;

import android.os.Message;

/**
 * Sends message 0 to the activity handler, which fills the variable list.
 */
final class InitRunnable implements Runnable {
    final DorvitroProCalActivity activity;

    InitRunnable(DorvitroProCalActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        Message message = new Message();
        message.what = 0;
        // Hands the work to the activity handler, so the list is filled on that handler's thread
        // and not the caller's.
        activity.activityHandler.sendMessage(message);
    }
}
