/*
 * Once the manager is ready, removes the tapped entry from its selected list, redraws that list
 * and stores the selection with saveSelected. A tap on any selected item undoes its addition.
 */
package dorvitro.software.DataRecorder;

import android.view.View;
import android.widget.AdapterView;

final class SelectedItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    SelectedItemClickListener(Variables_Manager variables_manager)
    {
        manager = variables_manager;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        if(manager.ready)
        {
            manager.selectedAdapter.removeAt(i);
            manager.selectedAdapter.notifyDataSetChanged();
            manager.selectedListView.postInvalidate();
            manager.saveSelected();
        }
    }

    final Variables_Manager manager;
}
