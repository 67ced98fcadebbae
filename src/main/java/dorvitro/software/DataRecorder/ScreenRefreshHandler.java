package dorvitro.software.DataRecorder;

import android.os.Handler;
import android.os.Message;

/**
 * Message 2, sent by PollRunnable, loads a newly picked A2L file, rebuilds the variable list,
 * shows the loading step and progress, and schedules the next poll.
 */
final class ScreenRefreshHandler extends Handler {
    final DorvitroProCalActivity activity;

    ScreenRefreshHandler(DorvitroProCalActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 2:
                // The flag is cleared right after the load, so each pick is loaded once.
                if (activity.a2lChanged) {
                    activity.service.loadA2lFile(activity.a2lFileName);
                    DorvitroProCalActivity.clearA2lChanged(activity);
                }
                DorvitroProCalActivity.refreshVariableList(activity);
                DataRecorderParser parser = Main_service.variables;
                // Guards against a file with no measurement lines. 100L keeps the product in long;
                // for example 30 of 120 lines gives 25.
                int progress = parser.measurementLines == 0 ? 0 : (int) (100L * parser.lineIndex / parser.measurementLines);
                activity.setStatusWithProgress(parser.state + " " + Main_service.statusText, progress);
                // Each message 2 schedules the next poll, so polling goes on only as long as these
                // messages keep arriving.
                activity.statusHandler.postDelayed(activity.statusRunnable, DorvitroProCalActivity.pollInterval);
                return;
            default:
                return;
        }
    }
}
