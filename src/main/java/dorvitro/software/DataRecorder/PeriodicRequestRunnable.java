/*
 * Runs the polling cycle and reposts itself on Main_service.pollHandler. It requests the 20 ms
 * channel group until fastReceived is set, then the 100 ms group until mediumReceived is set.
 * After that it clears both flags and requests the sync group unless syncReceived is set. It stops
 * rescheduling once dataEngine is null or the state drops below STATE_POLLING.
 */
package dorvitro.software.DataRecorder;

final class PeriodicRequestRunnable implements Runnable {
    PeriodicRequestRunnable() {
    }

    public final void run() {
        if (Main_service.dataEngine != null && Main_service.state >= Main_service.STATE_POLLING) {
            if (!Main_service.dataEngine.fastReceived) {
                // For example, with fastReceived still false, a group-2 request is sent and the
                // check repeats 500 ms later.
                SensorRecorder.sendFrame(Main_service.buildChannelRequest(Main_service.channels20ms, (byte) 2));
                Main_service.pollHandler.postDelayed(Main_service.pollRunnable, 500);
            } else if (!Main_service.dataEngine.mediumReceived) {
                SensorRecorder.sendFrame(Main_service.buildChannelRequest(Main_service.channels100ms, (byte) 4));
                Main_service.pollHandler.postDelayed(Main_service.pollRunnable, 500);
            } else {
                // Both flags are cleared here, so the next cycle requests both groups again.
                Main_service.dataEngine.fastReceived = false;
                Main_service.dataEngine.mediumReceived = false;
                if (!Main_service.dataEngine.syncReceived) {
                    SensorRecorder.sendFrame(Main_service.buildChannelRequest(Main_service.channelsSyn, (byte) 1));
                    Main_service.pollHandler.postDelayed(Main_service.pollRunnable, 1000);
                    return;
                }
                // When sync data has arrived, the flag is cleared and only the one-second repost
                // is made, with no request sent.
                Main_service.dataEngine.syncReceived = false;
                Main_service.pollHandler.postDelayed(Main_service.pollRunnable, 1000);
            }
        }
    }
}
