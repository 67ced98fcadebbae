/*
 * Reacts to taps in the file picker's list. An entry whose id is 1 is treated as a folder: the
 * picker moves into it, or up to the parent for "..", and reloads. Any other entry ends the picker
 * with that file's full path as its result. Nothing happens while storage is marked unavailable,
 * so the notice row can't be opened.
 */
package dorvitro.software.DataRecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class FileListItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    FileListItemClickListener(frm_openfile frm_openfile1)
    {
        frame = frm_openfile1;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        if(frame.sdcardAvailable)
            if(frame.adapter.getEntryId((int)l) == 1)
            {
                String name = frame.adapter.getEntry((int)l).name;
                String path;
                // ".." goes up to the parent. Any other name is appended with a trailing slash,
                // e.g. folder y inside x gives x/y/.
                if(name.equals(".."))
                    path = frame.currentDir.getParent();
                else
                    path = frame.currentDir.getPath() + "/" + name + "/";
                frame.currentDir = new File(path);
                frame.loadDirectory(frame.currentDir);
            } else
            {
                // Files return their full path under "filename".
                Bundle bundle = new Bundle();
                bundle.putString("filename", frame.currentDir.getPath() + "/" + frame.adapter.getEntry((int)l).name);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // RESULT_OK with this intent hands the path back to the screen that started the
                // picker.
                frame.setResult(Activity.RESULT_OK, intent);
                frame.finish();
            }
    }

    final frm_openfile frame;
}
