/*
 * On click, runs the attribute screen's input validation and ignores the result. Nothing is saved
 * and the screen stays open, beyond whatever validateInputs does itself.
 */
package dorvitro.software.DataRecorder;

import android.view.View;

final class RefreshClickListener
    implements android.view.View.OnClickListener
{

    RefreshClickListener(Variables_Attribute_Activity variables_attribute_activity)
    {
        activity = variables_attribute_activity;
    }

    public final void onClick(View view)
    {
        activity.validateInputs();
    }

    final Variables_Attribute_Activity activity;
}
