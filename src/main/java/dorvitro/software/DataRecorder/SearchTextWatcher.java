/*
 * Runs the same next-match search as SearchClickListener on every edit of the search field.
 * Because an edit usually changes the text, the search restarts from the top each time, and the
 * list jumps to the first name that contains the text.
 */
package dorvitro.software.DataRecorder;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class SearchTextWatcher implements TextWatcher {
    final MainVarList_Manager manager;

    SearchTextWatcher(MainVarList_Manager manager) {
        this.manager = manager;
    }

    public final void afterTextChanged(Editable s) {
        int i = 0;
        if (MainVarList_Manager.listReady) {
            EditText e = (EditText) manager.findViewById(R.id.main_var_list_search_text);
            // The text is read again from the EditText rather than from the Editable passed in,
            // and both forms are lower-cased, so matching ignores case.
            manager.searchText = e.getText().toString().toLowerCase();
            // an unchanged search continues after the previous match
            int start;
            if (manager.searchText.equals(manager.lastSearchText)) {
                start = manager.matchPosition + 1;
            } else {
                start = 0;
            }
            // A start past the end leaves i at 0, so an unchanged text wraps to the first match.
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
            // matchPosition equals the count when nothing matched.
            manager.matchPosition = i;
        }
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
