/*
 * File picker activity that browses external storage, starting at its root. onCreate reads a
 * comma-separated list of file name endings from the "filetype" extra. loadDirectory fills the
 * list with a ".." entry, then sorted folders, then sorted matching files.
 * FileListItemClickListener handles taps, moving between folders through currentDir and
 * loadDirectory or returning a chosen path. Back climbs one folder until the root is reached.
 */
package dorvitro.software.DataRecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

public class frm_openfile extends Activity
    implements android.view.View.OnClickListener
{

    public frm_openfile()
    {
        // Set at construction, so every picker opens at the external storage root.
        currentDir = new File(Environment.getExternalStorageDirectory().getPath());
        fileFilters = null;
        // Assumed true until loadDirectory finds storage not mounted; nothing in this class sets
        // it back to true.
        sdcardAvailable = true;
    }

    final void loadDirectory(File file)
    {
        // Clearing first means an empty listing shows no rows left from the previous folder.
        adapter.clear();
        adapter.notifyDataSetChanged();
        listView.postInvalidate();
        String storageState = Environment.getExternalStorageState();
        // Storage mounted read-only is still listed.
        if("mounted".equals(storageState) || "mounted_ro".equals(storageState))
        {
            // The root gets no ".." entry, so browsing can't climb above it.
            if(!file.getPath().equals(Environment.getExternalStorageDirectory().getPath()))
            {
                FileEntry parentEntry = new FileEntry();
                parentEntry.name = "..";
                parentEntry.type = 1;
                adapter.addEntry(parentEntry);
            }
            File files[] = file.listFiles();
            // A folder that can't be listed, such as one removed since it was shown, lists empty.
            if(files == null)
                files = new File[0];
            // Sized for every child, so unused slots remain after folders are counted.
            String folderNames[] = new String[files.length];
            int i = 0;
            int k = 0;
            while(k < files.length) 
            {
                File child = files[k];
                // Folders whose names start with "." are skipped.
                if(child.isDirectory() && !child.getName().substring(0, 1).equals("."))
                {
                    folderNames[i] = child.getName();
                    i++;
                }
                k++;
            }
            // Unused slots are filled with "" so the sort has no nulls. The blanks sort first and
            // are skipped below.
            for(; i < folderNames.length; i++)
                folderNames[i] = "";

            // The sort ignores case, e.g. "alpha", "Beta", "gamma" stay in that order.
            Arrays.sort(folderNames, String.CASE_INSENSITIVE_ORDER);
            for(int i1 = 0; i1 < folderNames.length; i1++)
            {
                String folderName = folderNames[i1];
                if(!folderName.equals(""))
                {
                    FileEntry folderEntry = new FileEntry();
                    folderEntry.name = folderName;
                    folderEntry.type = 1;
                    adapter.addEntry(folderEntry);
                }
            }

            String fileNames[] = new String[files.length];
            int j = 0;
            for(k = 0; k < files.length; k++)
            {
                File child = files[k];
                if(!child.isDirectory())
                {
                    String lowerName = child.getName().toLowerCase();
                    // fileFilters is set in onCreate before the first load. The name is lowercased
                    // before the suffix test, so Setup.INI matches "ini".
                    for(int j2 = 0; j2 < fileFilters.length; j2++)
                    {
                        if(lowerName.endsWith(fileFilters[j2]))
                        {
                            fileNames[j] = child.getName();
                            j++;
                            // Stopping at the first matching filter adds each file only once.
                            break;
                        }
                    }
                }
            }
            for(; j < fileNames.length; j++)
                fileNames[j] = "";

            Arrays.sort(fileNames, String.CASE_INSENSITIVE_ORDER);
            for(int l2 = 0; l2 < fileNames.length; l2++)
            {
                String fileName = fileNames[l2];
                if(!fileName.equals(""))
                {
                    FileEntry fileEntry = new FileEntry();
                    fileEntry.name = fileName;
                    // Type 0 makes the tap handler return this file instead of entering it.
                    fileEntry.type = 0;
                    adapter.addEntry(fileEntry);
                }
            }
        } else
        {
            // Unmounted storage shows one notice row. The result is preset to RESULT_CANCELED
            // for when the user backs out.
            sdcardAvailable = false;
            FileEntry noticeEntry = new FileEntry();
            noticeEntry.name = getString(R.string.ListNotice_sdcard_not_exist);
            noticeEntry.type = 1;
            adapter.addEntry(noticeEntry);
            setResult(RESULT_CANCELED, new Intent());
        }
        adapter.notifyDataSetChanged();
        listView.postInvalidate();
    }

    public void onClick(View view)
    {
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setTitle(R.string.text_selectfile);
        setContentView(R.layout.filelist);
        listView = (ListView)findViewById(R.id.filelist_listView);
        // A cache color hint of 0 (transparent) keeps the list background visible while scrolling.
        listView.setCacheColorHint(0);
        String s = getIntent().getStringExtra("filetype");
        // For example, "ini,txt" gives the two filters ini and txt.
        fileFilters = s.split(",");
        adapter = new FileListAdapter(this);
        listView.setAdapter(adapter);
        FileListItemClickListener filelistitemclicklistener = new FileListItemClickListener(this);
        // The first listing loads before taps are wired up.
        loadDirectory(currentDir);
        listView.setOnItemClickListener(filelistitemclicklistener);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled;
        // Back moves up one folder, except at the root or with storage
        // missing, where the default handling closes the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(!sdcardAvailable)
            {
                handled = super.onKeyDown(keyCode, event);
            } else if(!currentDir.getPath().equals(Environment.getExternalStorageDirectory().getPath()))
            {
                // Below the root, getParent always has a folder to return.
                currentDir = new File(currentDir.getParent());
                loadDirectory(currentDir);
                // super.onKeyDown is not called here, so the default Back handling does not run
                // for this key press.
                handled = false;
            } else
            {
                handled = super.onKeyDown(keyCode, event);
            }
        } else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    FileListAdapter adapter;
    File currentDir;
    String fileFilters[];
    ListView listView;
    boolean sdcardAvailable;
}
