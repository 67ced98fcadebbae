/*
 * Once the manager is ready, a click opens the file picker for files ending in "ini" with request
 * code 0. The chosen path comes back through the manager's activity result.
 */
package dorvitro.software.DataRecorder;

import android.content.Intent;
import android.view.View;

final class LoadFileClickListener
    implements android.view.View.OnClickListener
{

    LoadFileClickListener(Variables_Manager variables_manager)
    {
        manager = variables_manager;
    }

    public final void onClick(View view)
    {
        if(manager.ready)
        {
            Intent intent = new Intent();
            intent.setClass(manager, frm_openfile.class);
            // The picker splits this value on commas and matches each part against the end of each
            // lowercased file name.
            intent.putExtra("filetype", "ini");
            manager.startActivityForResult(intent, 0);
        }
    }

    final Variables_Manager manager;
}
