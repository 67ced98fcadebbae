package dorvitro.software.DataRecorder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * OK button of the value dialog: returns the value as "return_value" and closes.
 */
final class AdjustOkClickListener implements View.OnClickListener {
    final Adjust_Value_Activity activity;

    AdjustOkClickListener(Adjust_Value_Activity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Intent intent = new Intent();
        // The value is taken at the moment of the click; the caller reads it from the result
        // intent under return_value.
        intent.putExtra("return_value", activity.value);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
