/*
 * Starts collecting only when the state is exactly STATE_POLLING. Below that it asks the user to
 * start measuring first, and above it the click does nothing.
 */
package dorvitro.software.DataRecorder;

import android.view.View;
import android.widget.Toast;

final class StartMeasureClickListener implements View.OnClickListener {
    final DorvitroProCalActivity activity;

    StartMeasureClickListener(DorvitroProCalActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        DorvitroProCalActivity.resetHideTimer();
        activity.measureState = Main_service.state;
        if (activity.measureState == Main_service.STATE_POLLING) {
            activity.service.startCollecting();
        } else if (activity.measureState < Main_service.STATE_POLLING) {
            Toast.makeText(activity, R.string.toast_plz_start_measuring_first, Toast.LENGTH_SHORT).show();
        }
    }
}
