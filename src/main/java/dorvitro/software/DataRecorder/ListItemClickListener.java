/*
 * Adds a tapped variable from the full list to the manager's selected list. The tapped position is
 * stored as the new entry's index, and the duplicate check compares against that index, so the
 * same variable can't be added twice. After adding, the selected list is redrawn and saveSelected
 * stores the change.
 */
package dorvitro.software.DataRecorder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class ListItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    ListItemClickListener(Variables_Manager variables_manager)
    {
        manager = variables_manager;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Taps are ignored until the manager is marked ready.
        if(manager.ready)
        {
            if(manager.selectedAdapter != null)
            {
                // Rejects a variable already selected, matched by index, with a short toast.
                for(int j = 0; j < manager.selectedAdapter.getCount(); j++)
                {
                    if(i == manager.selectedAdapter.getVariable(j).index)
                    {
                        Toast.makeText(manager.getApplicationContext(), manager.selectedAdapter.getVariable(j).name + " already exists.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // The name comes from the full list at position i, and i is stored with it as the
            // index the duplicate check uses.
            manager.selectedAdapter.addItem(manager.adapter.getVariable(i).name, i);
            manager.selectedAdapter.notifyDataSetChanged();
            manager.selectedListView.postInvalidate();
            manager.saveSelected();
        }
    }

    final Variables_Manager manager;
}
