/*
 * Adds the clicked variable from the full list to the selected list. The full list's position is
 * used as the variable's index. A variable whose index is already selected is refused with a
 * toast, so duplicates are found by index, not by name, through a linear scan. The list is then
 * notified and redrawn.
 */
package dorvitro.software.DataRecorder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class VarListItemAddListener implements AdapterView.OnItemClickListener {
    final MainVarList_Manager manager;

    VarListItemAddListener(MainVarList_Manager manager) {
        this.manager = manager;
    }

    public final void onItemClick(AdapterView av, View v, int position, long id) {
        if (MainVarList_Manager.listReady) {
            if (MainVarList_Manager.selectedAdapter != null) {
                for (int i = 0; i < MainVarList_Manager.selectedAdapter.getCount(); i++) {
                    if (position == MainVarList_Manager.selectedAdapter.getVariable(i).index) {
                        Toast.makeText(manager.getApplicationContext(), MainVarList_Manager.selectedAdapter.getVariable(i).name + " already exists.", Toast.LENGTH_SHORT).show(); //$NON-NLS-1$
                        return;
                    }
                }
            }
            // After notifyDataSetChanged, postInvalidate asks the selected list to redraw; it can
            // be called from any thread.
            MainVarList_Manager.selectedAdapter.addItem(manager.allAdapter.getVariable(position).name, position);
            MainVarList_Manager.selectedAdapter.notifyDataSetChanged();
            MainVarList_Manager.selectedList.postInvalidate();
        }
    }
}
