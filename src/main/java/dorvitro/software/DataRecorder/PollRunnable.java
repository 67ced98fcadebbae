package dorvitro.software.DataRecorder;

import android.os.Message;

/**
 * Reposts itself until the service is connected and no other run is active,
 * then sends message 2 to the measure handler.
 */
final class PollRunnable implements Runnable {
	/**
	 * Accept parent activity class instance
	 */
	final DorvitroProCalActivity activity;

    /**
     * Initialize this class with parent activity
     * @param dorvitroProCalActivity
     */
    PollRunnable(final DorvitroProCalActivity dorvitroProCalActivity) {
        activity = dorvitroProCalActivity;
    }

	@Override
	public final void run() {
		// While statusPollBusy is set, or while the service is not connected, the poll tries
		// again after pollInterval.
		if (activity.statusPollBusy) {
			activity.statusHandler.postDelayed(this, DorvitroProCalActivity.pollInterval);
		} else if (!activity.serviceConnected) {
			activity.statusHandler.postDelayed(this, DorvitroProCalActivity.pollInterval);
		} else {
			// sendMessage only queues the message, so statusPollBusy is set only for this call and
			// does not cover the handler's work.
			activity.statusPollBusy = true;
			Message message = new Message();
			message.what = 2;
			activity.measureHandler.sendMessage(message);
			activity.statusPollBusy = false;
		}
	}
}
