/*
 * Builds the settings list from a text file of comma-separated lines, one line per row. Checkbox
 * rows read their checked state from preferences.xml and write it back through
 * CheckBoxClickListener. Button rows get no listener here; clicks on them go through the list's
 * item click listener, which reads items[position].key. items is the parsed array, and entries is
 * a Vector copy of it that is used for counting and getItem.
 */
package dorvitro.software.DataRecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

public final class SettingsAdapter extends BaseAdapter {
    public static int TYPE_CHECKBOX = 0;
    public static int TYPE_BUTTON = 1;
    /**
     * The array grows by one slot per line, copied with System.arraycopy, so parsing n lines makes
     * n copies.
     */
    SettingItem[] items;
    private Vector entries = new Vector();
    Context context;

    public SettingsAdapter(Context context) {
        this.context = context;
    }

    public final void loadFile(String filePath) {
        // Cleared first; if the file is empty or cannot be opened, items stays null and no rows
        // are shown.
        this.items = null;
        try {
            SettingItem[] tempItems;
            FileReader fis = new FileReader(filePath);
            BufferedReader br = new BufferedReader(fis);
            while (true) {
                if (this.items == null) {
                    tempItems = new SettingItem[1];
                } else {
                    tempItems = new SettingItem[(this.items.length + 1)];
                    System.arraycopy(this.items, 0, tempItems, 0, this.items.length);
                }
                String eintrag = br.readLine();
                if (eintrag == null) {
                    break;
                }
                String[] Eintrag2 = eintrag.split(",");

                tempItems[tempItems.length - 1] = new SettingItem(this);
                // For example, the line "0,keep_screen_on,Keep screen on" gives a checkbox with
                // key keep_screen_on. Only field 2 is kept as text, so a label that contains a
                // comma is cut at that comma.
                tempItems[tempItems.length - 1].type = Integer.parseInt(Eintrag2[0]);
                if (tempItems[tempItems.length - 1].type == TYPE_CHECKBOX) {
                    tempItems[tempItems.length - 1].key = Eintrag2[1];
                    tempItems[tempItems.length - 1].text = Eintrag2[2];
                } else if (tempItems[tempItems.length - 1].type == TYPE_BUTTON) {
                    tempItems[tempItems.length - 1].key = Eintrag2[1];
                    tempItems[tempItems.length - 1].text = Eintrag2[2];
                }
                // items is replaced only after a line parses fully. A line with fewer than three
                // fields, or a non-numeric type, throws and ends the loop, and the rows parsed so
                // far are kept.
                this.items = tempItems;
            }
            br.close();
            fis.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.entries.clear();
        if (this.items != null) {
            // entries keeps the same order as items, so the positions in getCount and getItem
            // match the positions getView looks up in items.
            for (SettingItem s : this.items) {
                this.entries.add(s);
            }
        }
    }

    public final int getCount() {
        return this.entries.size();
    }

    public final Object getItem(int position) {
        return this.entries.elementAt(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    /**
     * convertView is not reused; each checkbox or button row is inflated fresh, and convertView is
     * returned only for other types.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (this.items[position].type == TYPE_CHECKBOX) {
            LinearLayout list_item = (LinearLayout) ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.settings_listview_check, null);
            CheckBox v = (CheckBox) list_item.findViewById(R.id.settings_listview_checkBox1);
            v.setText(this.items[position].text);
            v.setTextSize(25.0f);
            // The default is false when the preference key has never been written.
            v.setChecked(this.context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE).getBoolean(this.items[position].key, false));
            v.setOnClickListener(new CheckBoxClickListener(this, position, v));
            return list_item;
        } else if (this.items[position].type != TYPE_BUTTON) {
            return convertView;
        } else {
            LinearLayout Item = (LinearLayout) ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.settings_listview_button, null);
            TextView t = (TextView) Item.findViewById(R.id.settings_listview_button);
            t.setText(this.items[position].text);
            t.setTextSize(28.0f);
            return Item;
        }
    }
}
