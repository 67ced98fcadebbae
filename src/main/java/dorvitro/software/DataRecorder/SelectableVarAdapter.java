/*
 * Holds variables as Channel entries that carry only a name and an index, kept in a Vector in
 * insertion order. Each row shows just the name in a text-only layout. Callers change the contents
 * through addItem, removeAt and clearItems and have to call notifyDataSetChanged themselves.
 */
package dorvitro.software.DataRecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

public final class SelectableVarAdapter extends BaseAdapter
{

    public SelectableVarAdapter(Context context1)
    {
        variables = new Vector();
        context = context1;
    }

    public final void clearItems()
    {
        variables.clear();
    }

    public final void removeAt(int i)
    {
        // Later entries move down one place, so every position after i changes.
        variables.remove(i);
    }

    public final void addItem(String s, int i)
    {
        // The other Channel fields keep their defaults, e.g. value 0.
        Channel channel = new Channel();
        channel.name = s;
        channel.index = i;
        variables.add(channel);
    }

    public final Channel getVariable(int i)
    {
        return (Channel)variables.elementAt(i);
    }

    public final int getCount()
    {
        return variables.size();
    }

    public final Object getItem(int i)
    {
        return getVariable(i);
    }

    public final long getItemId(int i)
    {
        // Ids equal positions, so they shift after a removal.
        return i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View itemView = view;
        // Any recycled row is reused as it is, since this adapter has only one row layout.
        if(itemView == null)
            itemView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.variables_listview_content_onlytext, null);
        TextView textview = (TextView)itemView.findViewById(R.id.variables_listview_onlytext_name);
        textview.setText(getVariable(i).name);
        // A fixed 20 sp size, not the shared text size setting used by the live list.
        textview.setTextSize(20F);
        return itemView;
    }

    private Context context;
    private Vector variables;
}
