/*
 * Writes the names of the selected variables, one per line, to default_mainvarslist.ini. It then
 * calls Main_service.loadVariableFile and closes the manager screen. An empty selection does
 * nothing and the screen stays open. A write failure is only logged, and the reload and finish
 * still run.
 */
package dorvitro.software.DataRecorder;

import android.content.Context;
import android.view.View;

import java.io.FileOutputStream;

final class SaveVarsClickListener implements View.OnClickListener {
    final MainVarList_Manager manager;

    SaveVarsClickListener(MainVarList_Manager manager) {
        this.manager = manager;
    }

    public final void onClick(View v) {
        if (MainVarList_Manager.listReady) {
            int count = MainVarList_Manager.selectedAdapter.getCount();
            if (count != 0) {
                try {
                    // MODE_PRIVATE replaces the old file.
                    FileOutputStream fos = manager.openFileOutput("default_mainvarslist.ini", Context.MODE_PRIVATE); //$NON-NLS-1$
                    for (int i = 0; i < count; i++) {
                        // getBytes() uses the platform default charset, and each name ends with
                        // "\n".
                        fos.write((MainVarList_Manager.selectedAdapter.getVariable(i).name + "\n").getBytes()); //$NON-NLS-1$
                    }
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Main_service.loadVariableFile();
                manager.finish();
            }
        }
    }
}
