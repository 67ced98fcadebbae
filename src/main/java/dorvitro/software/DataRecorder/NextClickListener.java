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
            manager.fileName = edittext.getText().toString().toLowerCase();
            int start;
            // The same text as last time resumes one past the previous stop, kept in mode. New
            // text starts from 0.
            if(manager.fileName.equals(manager.searchText))
                start = 1 + manager.mode;
            else
                start = 0;
            int i = 0;
            // A start past the end wraps to the top.
            if(start < manager.adapter.getCount())
                i = start;
            for(; i < manager.adapter.getCount(); i++)
            {
                if(manager.adapter.getVariable(i).name.toLowerCase().contains(manager.fileName))
                {
                    manager.listView.setSelection(i);
                    break;
                }
            }
            manager.searchText = manager.fileName;
            // mode holds the match position, or getCount() when nothing matched, so the next press
            // with the same text wraps to the top. Empty text matches every name.
            manager.mode = i;
        }
    }

    final Variables_Manager manager;
}
