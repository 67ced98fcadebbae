/*
 * Writes the manager's three selected channel lists to default_vars.ini in app-private storage,
 * with one name per line under the headings 20ms, 100ms and Syn. It then has Main_service load
 * that file and closes the manager. Nothing happens while a config load is running or before the
 * manager is ready.
 */
package dorvitro.software.DataRecorder;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

final class SaveRecordedVarsClickListener
    implements android.view.View.OnClickListener
{

    SaveRecordedVarsClickListener(Variables_Manager variables_manager)
    {
        manager = variables_manager;
    }

    public final void onClick(View view)
    {
        if(!Main_service.loadingConfig && manager.ready)
        {
            try
            {
                // MODE_PRIVATE replaces any earlier file of this name.
                FileOutputStream fileoutputstream = manager.openFileOutput("default_vars.ini", Context.MODE_PRIVATE);
                // For example, with A and B in the first list, C in the second and none in the
                // third, the lines are 20ms, A, B, 100ms, C, Syn.
                fileoutputstream.write("20ms\n".getBytes());
                int j = 0;
                while(j < manager.selected20Vars.length) 
                {
                    fileoutputstream.write((manager.selected20Vars[j].name + "\n").getBytes());
                    j++;
                }
                fileoutputstream.write("100ms\n".getBytes());
                for(int k = 0; k < manager.selected100Vars.length; k++)
                    fileoutputstream.write((manager.selected100Vars[k].name + "\n").getBytes());

                fileoutputstream.write("Syn\n".getBytes());
                for(int i = 0; i < manager.selectedSynVars.length; i++)
                    fileoutputstream.write((manager.selectedSynVars[i].name + "\n").getBytes());

                fileoutputstream.close();
            }
            catch(Exception exception)
            {
                // A write error is only printed, and the steps below still load any existing file
                // and close the screen.
                exception.printStackTrace();
            }
            // getFilesDir is the folder openFileOutput writes to, so this names the file just
            // written.
            File file = new File(manager.getFilesDir() + File.separator + "default_vars.ini");
            if(file.exists())
                Main_service.loadConfigFile(file.getAbsolutePath());
            manager.finish();
        }
    }

    final Variables_Manager manager;
}
