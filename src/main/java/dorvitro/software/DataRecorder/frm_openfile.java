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

/**
 * File picker rooted at external storage. It lists visible folders, then files whose names end
 * with an extension from the "filetype" extra, and returns the chosen path.
 */
public class frm_openfile extends Activity
    implements android.view.View.OnClickListener
{

    public frm_openfile()
    {
        // Browsing starts at the external storage root.
        currentDir = new File(Environment.getExternalStorageDirectory().getPath());
        fileFilters = null;
        sdcardAvailable = true;
    }

    /**
     * Rebuilds the list: "..", then sorted folders, then sorted matching files.
     */
    final void loadDirectory(File file)
    {
        adapter.clear();
        adapter.notifyDataSetChanged();
        listView.postInvalidate();
        String s = Environment.getExternalStorageState();
        if("mounted".equals(s) || "mounted_ro".equals(s))
        {
            // No ".." at the storage root, so browsing cannot go above it.
            if(!file.getPath().equals(Environment.getExternalStorageDirectory().getPath()))
            {
                FileEntry fileentry2 = new FileEntry();
                fileentry2.name = "..";
                fileentry2.type = 1;
                adapter.addEntry(fileentry2);
            }
            File afile[] = file.listFiles();
            // A folder that can't be listed, such as one removed since it was shown, lists empty.
            if(afile == null)
                afile = new File[0];
            // Sized for every entry. Unused slots are filled with "" below so the sort sees no
            // nulls, then skipped when adding.
            String as[] = new String[afile.length];
            int i = 0;
            int k = 0;
            while(k < afile.length) 
            {
                File file2 = afile[k];
                // Folders whose name starts with "." are hidden.
                if(file2.isDirectory() && !file2.getName().substring(0, 1).equals("."))
                {
                    as[i] = file2.getName();
                    i++;
                }
                k++;
            }
            for(; i < as.length; i++)
                as[i] = "";

            // The case-insensitive sort puts the "" fillers first, and they are skipped below.
            Arrays.sort(as, String.CASE_INSENSITIVE_ORDER);
            for(int i1 = 0; i1 < as.length; i1++)
            {
                String s2 = as[i1];
                if(!s2.equals(""))
                {
                    FileEntry fileentry1 = new FileEntry();
                    fileentry1.name = s2;
                    fileentry1.type = 1;
                    adapter.addEntry(fileentry1);
                }
            }

            String as2[] = new String[afile.length];
            File afile1[] = afile;
            int j = 0;
            for(k = 0; k < afile1.length; k++)
            {
                File file1 = afile1[k];
                if(!file1.isDirectory())
                {
                    // Matching is case-insensitive and has no dot check: filter "ini" accepts both
                    // "a.INI" and "mini".
                    String s1 = file1.getName().toLowerCase();
                    String as3[] = fileFilters;
                    for(int j2 = 0; j2 < as3.length; j2++)
                    {
                        if(s1.endsWith(as3[j2]))
                        {
                            as2[j] = file1.getName();
                            j++;
                            // Stops at the first matching filter so a file is added once.
                            break;
                        }
                    }
                }
            }
            for(; j < as2.length; j++)
                as2[j] = "";

            Arrays.sort(as2, String.CASE_INSENSITIVE_ORDER);
            for(int l2 = 0; l2 < as2.length; l2++)
            {
                String s3 = as2[l2];
                if(!s3.equals(""))
                {
                    FileEntry fileentry3 = new FileEntry();
                    fileentry3.name = s3;
                    fileentry3.type = 0;
                    adapter.addEntry(fileentry3);
                }
            }
        } else
        {
            // Unmounted storage shows one notice row. The result is preset to RESULT_CANCELED
            // for when the user backs out.
            sdcardAvailable = false;
            FileEntry fileentry = new FileEntry();
            fileentry.name = getString(R.string.ListNotice_sdcard_not_exist);
            fileentry.type = 1;
            adapter.addEntry(fileentry);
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
        listView.setCacheColorHint(0);
        String s = getIntent().getStringExtra("filetype");
        // Requires the "filetype" extra as a comma-separated list, e.g. "ini" or "ini,a2l".
        fileFilters = s.split(",");
        adapter = new FileListAdapter(this);
        listView.setAdapter(adapter);
        FileListItemClickListener filelistitemclicklistener = new FileListItemClickListener(this);
        loadDirectory(currentDir);
        listView.setOnItemClickListener(filelistitemclicklistener);
    }

    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        boolean flag;
        // Back moves up one folder, except at the root or with storage
        // missing, where the default handling closes the screen.
        if(i == KeyEvent.KEYCODE_BACK)
        {
            if(!sdcardAvailable)
            {
                flag = super.onKeyDown(i, keyevent);
            } else if(!currentDir.getPath().equals(Environment.getExternalStorageDirectory().getPath()))
            {
                currentDir = new File(currentDir.getParent());
                loadDirectory(currentDir);
                // super is not called here, so the activity stays open after going up.
                flag = false;
            } else
            {
                flag = super.onKeyDown(i, keyevent);
            }
        } else
        {
            flag = super.onKeyDown(i, keyevent);
        }
        return flag;
    }

    FileListAdapter adapter;
    File currentDir;
    String fileFilters[];
    ListView listView;
    boolean sdcardAvailable;
}
