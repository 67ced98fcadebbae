package dorvitro.software.DataRecorder;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that updates the acceleration progress bar.
 */
final class ProgressHandler extends Handler {
    /**
     * Accept parent activity class instance.
     */
    final DorvitroProCalActivity activity;

    /**
     * Initialize this class with parent activity
     * @param dorvitroProCalActivity
     */
    ProgressHandler(final DorvitroProCalActivity dorvitroProCalActivity) {
        activity = dorvitroProCalActivity;
    }

	@Override
	public final void handleMessage(final Message message) {
		// When accUpdateBusy is set the update is skipped and the sensor runnable is posted
		// again after 100 ms.
		if (activity.accUpdateBusy) {
			activity.accHandler.postDelayed(activity.sensorRunnable, 100);
		} else {
			activity.accUpdateBusy = true;
			super.handleMessage(message);
			if (activity.serviceConnected) {
				activity.accProgress.setProgress(Main_service.getAccelMagnitude());
			} else {
				activity.accProgress.setProgress(0);
			}
			activity.accUpdateBusy = false;
			// The runnable is reposted only while useSensorForAcc is set; otherwise the bar is
			// zeroed and polling stops.
			if (activity.useSensorForAcc) {
				activity.accHandler.postDelayed(activity.sensorRunnable,100);
			} else {
				activity.accProgress.setProgress(0);
			}
		}
	}
}
