/*
 * Finds the next variable whose name contains the search text, ignoring case, and scrolls the full
 * list to it. lastSearchText and matchPosition carry the search over between clicks, so repeating
 * the same text steps to the next match. The search wraps to the top when the start position runs
 * past the end.
 */
package dorvitro.software.DataRecorder;

import android.view.View;
import android.widget.EditText;

final class SearchClickListener implements View.OnClickListener {
    final MainVarList_Manager manager;

    SearchClickListener(MainVarList_Manager manager) {
        this.manager = manager;
    }

    public final void onClick(View v) {
        int i = 0;
        if (MainVarList_Manager.listReady) {
            EditText searchField = (EditText) manager.findViewById(R.id.main_var_list_search_text);
            manager.searchText = searchField.getText().toString().toLowerCase();
            // an unchanged search continues after the previous match
            int start;
            if (manager.searchText.equals(manager.lastSearchText)) {
                start = manager.matchPosition + 1;
            } else {
                start = 0;
            }
            // Wrap-around example: with 10 variables and a previous match at 9, start is 10, which
            // is not below 10, so i stays 0 and the search restarts at the top.
            if (start < manager.allAdapter.getCount()) {
                i = start;
            }
            for (; i < manager.allAdapter.getCount(); i++) {
                if (manager.allAdapter.getVariable(i).name.toLowerCase().contains(manager.searchText)) {
                    manager.allList.setSelection(i);
                    break;
                }
            }
            manager.lastSearchText = manager.searchText;
            // If nothing matched, i equals the count, so the next identical search starts past the
            // end and wraps to 0. An empty search text matches every name, because contains("") is
            // true.
            manager.matchPosition = i;
        }
    }
}
