package dorvitro.software.DataRecorder;

import android.app.Activity;
import android.view.View;

/**
 * Cancel button of the value dialog: closes it without a value.
 */
final class AdjustCancelClickListener implements View.OnClickListener {
    final Adjust_Value_Activity activity;

    AdjustCancelClickListener(Adjust_Value_Activity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        // The caller gets RESULT_CANCELED with no intent, so it has no return_value to read.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
