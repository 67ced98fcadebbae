package dorvitro.software.DataRecorder;

import android.view.View;
import android.widget.EditText;

/**
 * Search button: selects the next variable whose name contains the text, ignoring case.
 */
final class SearchClickListener implements View.OnClickListener {
    final MainVarList_Manager manager;

    SearchClickListener(MainVarList_Manager manager) {
        this.manager = manager;
    }

    public final void onClick(View v) {
        int i = 0;
        if (MainVarList_Manager.listReady) {
            EditText searchText = (EditText) manager.findViewById(R.id.main_var_list_search_text);
            manager.lastSearch = searchText.getText().toString().toLowerCase();
            // an unchanged search continues after the previous match
            int start;
            if (manager.lastSearch.equals(manager.lastFilter)) {
                start = manager.matchCount + 1;
            } else {
                start = 0;
            }
            // If the previous match was the last row, start stays past the end, i is left at 0 and
            // the search wraps to the top.
            if (start < manager.allAdapter.getCount()) {
                i = start;
            }
            for (; i < manager.allAdapter.getCount(); i++) {
                if (manager.allAdapter.getVariable(i).name.toLowerCase().contains(manager.lastSearch)) {
                    manager.allList.setSelection(i);
                    break;
                }
            }
            manager.lastFilter = manager.lastSearch;
            // When nothing matches, i ends at the row count, so the next press of the same text
            // starts again from 0.
            manager.matchCount = i;
        }
    }
}
