/*
 * Keeps the adjust screen's value in step with its seek bar. Each progress change sets the value
 * to progress plus min and clamps it to [min, max]. When the text field shows a different number,
 * it is rewritten as value divided by factor. Touch start and stop are ignored.
 */
package dorvitro.software.DataRecorder;

import android.widget.SeekBar;

final class SeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarListener(Adjust_Value_Activity adjust_value_activity)
    {
        activity = adjust_value_activity;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Progress counts from 0, e.g. min -20 and progress 50 give a value of 30.
        activity.value = seekbar.getProgress() + activity.min;
        if(activity.value > activity.max)
            activity.value = activity.max;
        if(activity.value < activity.min)
            activity.value = activity.min;
        // The text field shows value / factor, e.g. 250 with factor 10 gives "25.0"; a field that
        // holds no number is rewritten too.
        float shown;
        try
        {
            shown = Float.parseFloat(activity.valueEdit.getText().toString());
        }
        catch(NumberFormatException e)
        {
            shown = Float.NaN;
        }
        // A field that already holds the same number, such as 25 typed for 25.0, is left
        // untouched.
        if(shown != (float)activity.value / activity.factor)
            activity.valueEdit.setText(String.valueOf((float)activity.value / activity.factor));
        // The same text size rule as the editor handler applies while addition is 0.
        if(activity.addition == 0)
            activity.valueText.setTextSize(activity.value / activity.factor);
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Adjust_Value_Activity activity;
}
