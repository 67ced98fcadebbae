/*
 * Searches the full variable list as the search text changes. After each edit it lowercases the
 * text, finds the first name containing it and scrolls the list to that row. The last text and
 * matched row are kept on the manager, so the same text again continues after the previous match.
 * Only afterTextChanged acts; the other two callbacks are empty.
 */
package dorvitro.software.DataRecorder;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class RecordedVarsSearchTextWatcher
    implements TextWatcher
{

    RecordedVarsSearchTextWatcher(Variables_Manager variables_manager)
    {
        manager = variables_manager;
    }

    public final void afterTextChanged(Editable editable)
    {
        if(manager.ready)
        {
            EditText edittext = (EditText)manager.findViewById(R.id.variables_manager_search_text);
            manager.searchText = edittext.getText().toString().toLowerCase();
            int start;
            // The same text as last time starts one past matchPosition, while new text starts at
            // row 0.
            if(manager.searchText.equals(manager.lastSearchText))
                start = 1 + manager.matchPosition;
            else
                start = 0;
            int i = 0;
            // A start at or past the end wraps to 0, e.g. with 10 rows and matchPosition 10 the
            // scan restarts at the top.
            if(start < manager.adapter.getCount())
                i = start;
            for(; i < manager.adapter.getCount(); i++)
            {
                // Matching is a case-insensitive substring test, e.g. "rpm" finds "EngineRPM".
                if(manager.adapter.getVariable(i).name.toLowerCase().contains(manager.searchText))
                {
                    // When nothing matches, the list stays where it was.
                    manager.listView.setSelection(i);
                    break;
                }
            }
            manager.lastSearchText = manager.searchText;
            // matchPosition is the matched row, or getCount() when nothing matched. Empty text
            // selects the first entry.
            manager.matchPosition = i;
        }
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    final Variables_Manager manager;
}
