/*
 * Backs a file list view with FileEntry objects kept in insertion order. getView inflates a fresh
 * row on every call and does not reuse convertView; the row shows only the entry's name, at text
 * size 20. Entries are added or cleared directly, and the adapter never calls notifyDataSetChanged
 * itself, so the caller must call it for the list to refresh.
 */
package dorvitro.software.DataRecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public final class FileListAdapter extends BaseAdapter {
    private Vector items = new Vector();
    private Context context;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    public final FileEntry getEntry(int position) {
        // An out-of-range position throws from Vector.elementAt instead of returning null.
        return (FileEntry) items.elementAt(position);
    }

    public final void clear() {
        items.clear();
    }

    public final void addEntry(FileEntry entry) {
        items.add(entry);
    }

    public final int getEntryId(int position) {
        // This returns the entry's type field, not its position; getItemId below returns the
        // position.
        return getEntry(position).type;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return getEntry(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout itemView = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.filelist_listview_content, null);
        TextView nameText = (TextView) itemView.findViewById(R.id.filelist_listview_text1);
        nameText.setText(getEntry(position).name);
        nameText.setTextSize(20.0f);
        return itemView;
    }
}
