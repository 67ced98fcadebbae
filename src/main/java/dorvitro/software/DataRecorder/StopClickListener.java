package dorvitro.software.DataRecorder;

import android.view.View;

/**
 * Stop button: ends the logging that the connect button started and stops polling or collecting.
 */
final class StopClickListener implements View.OnClickListener {
    final DorvitroProCalActivity activity;

    StopClickListener(DorvitroProCalActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        DorvitroProCalActivity.resetHideTimer();
        // Saves the state as it was before the stop.
        activity.measureState = Main_service.state;
        // Cleared before stopAcquisition runs.
        Main_service.logging = false;
        activity.service.stopAcquisition();
    }
}
