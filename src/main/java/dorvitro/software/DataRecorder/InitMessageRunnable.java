package dorvitro.software.DataRecorder;

import android.os.Message;

/**
 * Sends message 0 to the sensor handler.
 */
final class InitMessageRunnable implements Runnable {
	/**
	 * Accept parent activity class instance.
	 */
	final DorvitroProCalActivity activity;

    /**
     * Initialize this class with parent activity
     * @param dorvitroProCalActivity
     */
    InitMessageRunnable(final DorvitroProCalActivity dorvitroProCalActivity) {
        activity = dorvitroProCalActivity;
    }

	/**
	 * The message is empty apart from what = 0; the handler gets no arguments.
	 */
	@Override
	public final void run() {
		Message message = new Message();
		message.what = 0;
		activity.sensorHandler.sendMessage(message);
	}
}
