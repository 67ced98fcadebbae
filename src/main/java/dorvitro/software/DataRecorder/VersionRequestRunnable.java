package dorvitro.software.DataRecorder;

/**
 * While the state is still 5, sends the stop command, which the recorder answers with its version,
 * and repeats it every half second.
 */
final class VersionRequestRunnable implements Runnable {
    VersionRequestRunnable() {
    }

    public final void run() {
        // Once the state is no longer 5, the request stops repeating.
        if (Main_service.state == 5) {
            Main_service.dataEngine.stopRecording();
            Main_service.handler.postDelayed(Main_service.versionRequest, 500);
        }
    }
}
