/*
 * Click handler that closes the attribute screen it was built with by calling finish on that
 * activity. It reads and writes nothing else.
 */
package dorvitro.software.DataRecorder;

import android.view.View;

final class CancelClickListener
    implements android.view.View.OnClickListener
{

    CancelClickListener(Variables_Attribute_Activity variables_attribute_activity)
    {
        activity = variables_attribute_activity;
    }

    public final void onClick(View view)
    {
        activity.finish();
    }

    final Variables_Attribute_Activity activity;
}
