/*
 * Handles the editor action of the adjust screen's value field. It parses the typed number and
 * scales it by the activity's factor into an integer value. It then clamps that value to [min,
 * max] and moves the seek bar to match. Every path returns true, so the action always counts as
 * consumed.
 */
package dorvitro.software.DataRecorder;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionListener
    implements android.widget.TextView.OnEditorActionListener
{

    EditorActionListener(Adjust_Value_Activity adjust_value_activity)
    {
        activity = adjust_value_activity;
    }

    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        try
        {
            // The cast truncates toward zero, e.g. 2.59 typed with factor 10 gives 25.9, stored as
            // 25.
            activity.value = (int)(Float.parseFloat(textview.getText().toString()) * activity.factor);
        }
        catch(NumberFormatException e)
        {
            // An empty or non-numeric field leaves the value as it was.
            return true;
        }
        // Clamping keeps the seek bar progress, which is value minus min, between 0 and max minus
        // min.
        if(activity.value > activity.max)
            activity.value = activity.max;
        if(activity.value < activity.min)
            activity.value = activity.min;
        // The seek bar counts from 0, so value 30 with min 10 sets progress 20.
        if(activity.seekBar.getProgress() != activity.value - activity.min)
            activity.seekBar.setProgress(activity.value - activity.min);
        // The label's text size follows the scaled value only while addition is 0.
        if(activity.addition == 0)
            activity.valueText.setTextSize(activity.value / activity.factor);
        return true;
    }

    final Adjust_Value_Activity activity;
}
