package dorvitro.software.DataRecorder;

/**
 * Restarts polling after a half-second delay only while the state is still 5.
 */
final class PollRunnable2 implements Runnable {
    PollRunnable2() {
    }

    public final void run() {
        if (Main_service.state == 5) {
            Main_service.dataEngine.stopRecording();
            Main_service.handler.postDelayed(Main_service.pollTask, 500);
        }
    }
}
