/*
 * Each click on this radio button calls refreshSelected on the variables manager to rebuild the
 * shown selected list.
 */
package dorvitro.software.DataRecorder;

import android.view.View;

final class RadioSynClickListener
    implements android.view.View.OnClickListener
{

    RadioSynClickListener(Variables_Manager variables_manager)
    {
        manager = variables_manager;
    }

    public final void onClick(View view)
    {
        manager.refreshSelected();
    }

    final Variables_Manager manager;
}
