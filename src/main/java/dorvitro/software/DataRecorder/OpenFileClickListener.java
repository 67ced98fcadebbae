/*
 * Once the variable lists are ready, opens frm_openfile for an "ini" file with request code 0;
 * clicks made before listReady are ignored.
 */
package dorvitro.software.DataRecorder;

import android.content.Intent;
import android.view.View;

final class OpenFileClickListener implements View.OnClickListener {
    final MainVarList_Manager manager;

    OpenFileClickListener(MainVarList_Manager manager) {
        this.manager = manager;
    }

    public final void onClick(View v) {
        if (MainVarList_Manager.listReady) {
            Intent intent = new Intent();
            intent.setClass(manager, frm_openfile.class);
            intent.putExtra("filetype", "ini"); //$NON-NLS-1$ //$NON-NLS-2$
            manager.startActivityForResult(intent, 0);
        }
    }
}
