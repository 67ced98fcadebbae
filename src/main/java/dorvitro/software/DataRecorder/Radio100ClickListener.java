/*
 * Calls refreshSelected on the variables manager on every click, so the selected list is rebuilt
 * after this radio button is tapped.
 */
package dorvitro.software.DataRecorder;

import android.view.View;

final class Radio100ClickListener
    implements android.view.View.OnClickListener
{

    Radio100ClickListener(Variables_Manager variables_manager)
    {
        manager = variables_manager;
    }

    public final void onClick(View view)
    {
        manager.refreshSelected();
    }

    final Variables_Manager manager;
}
