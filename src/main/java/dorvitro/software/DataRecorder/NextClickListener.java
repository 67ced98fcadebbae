package dorvitro.software.DataRecorder;

import android.view.View;
import android.widget.EditText;

/**
 * Find-next button: selects the next name containing the search text, ignoring case.
 */
final class NextClickListener
    implements android.view.View.OnClickListener
{

    NextClickListener(Variables_Manager variables_manager)
    {
        manager = variables_manager;
    }

    public final void onClick(View view)
    {
        if(manager.ready)
        {
            EditText edittext = (EditText)manager.findViewById(R.id.variables_manager_search_text);
            manager.searchText = edittext.getText().toString().toLowerCase();
            int start;
            // The same text as last time resumes one past the previous stop, kept in
            // matchPosition. New text starts from 0.
            if(manager.searchText.equals(manager.lastSearchText))
                start = 1 + manager.matchPosition;
            else
                start = 0;
            int i = 0;
            // A start past the end wraps to the top.
            if(start < manager.adapter.getCount())
                i = start;
            for(; i < manager.adapter.getCount(); i++)
            {
                if(manager.adapter.getVariable(i).name.toLowerCase().contains(manager.searchText))
                {
                    manager.listView.setSelection(i);
                    break;
                }
            }
            manager.lastSearchText = manager.searchText;
            // matchPosition holds the matched row, or getCount() when nothing matched, so the
            // next press with the same text wraps to the top. Empty text matches every name.
            manager.matchPosition = i;
        }
    }

    final Variables_Manager manager;
}
