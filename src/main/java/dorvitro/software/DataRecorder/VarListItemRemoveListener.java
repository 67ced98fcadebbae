/*
 * Removes the clicked row, by its position, from the selected variable list and refreshes that
 * list; clicks are ignored until listReady is true.
 */
package dorvitro.software.DataRecorder;

import android.view.View;
import android.widget.AdapterView;

final class VarListItemRemoveListener implements AdapterView.OnItemClickListener {
    final MainVarList_Manager manager;

    VarListItemRemoveListener(MainVarList_Manager manager) {
        this.manager = manager;
    }

    public final void onItemClick(AdapterView av, View v, int position, long id) {
        if (MainVarList_Manager.listReady) {
            MainVarList_Manager.selectedAdapter.removeAt(position);
            MainVarList_Manager.selectedAdapter.notifyDataSetChanged();
            MainVarList_Manager.selectedList.postInvalidate();
        }
    }
}
