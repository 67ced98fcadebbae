/*
 * Supplies the rows of the live channel list. Channels are stored in a Vector, and each row
 * converts the raw value as value * factor + offset before showing it. Display options are read
 * from static fields of DorvitroProCalActivity on every draw, so a change there shows after the
 * list is next redrawn. getView is synchronized on the adapter, while the add and clear calls rely
 * on Vector's own per-call locking.
 */
package dorvitro.software.DataRecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * List adapter for live channels. Each row is built as a number-and-unit row or as a gauge row,
 * chosen by DorvitroProCalActivity.displayInValue each time a row is drawn.
 */
public final class MainVarAdapter extends BaseAdapter
{

    /**
     * Clearing does not notify the list; the caller has to call notifyDataSetChanged.
     */
    public final void clearItems()
    {
        variables.clear();
    }

    /**
     * The channel reference itself is stored, so later changes to its value show on the next
     * redraw.
     */
    public final void addItem(Channel channel)
    {
        variables.add(channel);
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
        // The position doubles as the id, so ids shift whenever items are cleared and re-added.
        return i;
    }

    /**
     * Reuses the passed row view when it has the layout of the current display mode, and otherwise
     * inflates that layout.
     */
    public final synchronized View getView(int i, View view, ViewGroup viewgroup)
    {
        Channel channel = getVariable(i);
        View itemView;
        if(DorvitroProCalActivity.displayInValue)
        {
            itemView = view;
            if (itemView == null || itemView.findViewById(R.id.variables_listview_name) == null)
                itemView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.variables_listview_content, null);
            TextView nameText = (TextView)itemView.findViewById(R.id.variables_listview_name);
            TextView valueText = (TextView)itemView.findViewById(R.id.variables_listview_value);
            TextView unitText = (TextView)itemView.findViewById(R.id.variables_listview_unit);
            // In both modes showDescription picks the description over the alias as the row label.
            if(DorvitroProCalActivity.showDescription)
                nameText.setText(channel.description);
            else
                nameText.setText(channel.alias);
            nameText.setTextSize(DorvitroProCalActivity.textSize);
            // For example, raw 1234 with factor 0.1 and offset -40 gives "83.4000". String.format
            // uses the default locale, so where the decimal mark is a comma no dot is found and
            // the full string is shown.
            String valueString = String.format("%.4f", (channel.value * channel.factor) + channel.offset);
            // A dot at index 4 or later keeps only the integer part ("1234.5000" becomes "1234",
            // "-123.4000" becomes "-123"). Otherwise the string is cut to six characters
            // ("83.4000" becomes "83.400").
            if(valueString.indexOf(".") != -1)
                valueString = valueString.indexOf(".") >= 4 ? valueString.substring(0, valueString.indexOf(".")) : valueString.length() <= 5 ? valueString : valueString.substring(0, 6);
            valueText.setText(valueString);
            valueText.setTextSize(DorvitroProCalActivity.textSize);
            unitText.setText(channel.unit);
            unitText.setTextSize(DorvitroProCalActivity.textSize);
        } else
        {
            itemView = view;
            if (itemView == null || itemView.findViewById(R.id.variables_listview_gauge_name) == null)
                itemView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.variables_listview_content_gauge_mode, null);
            TextView gaugeNameText = (TextView)itemView.findViewById(R.id.variables_listview_gauge_name);
            ProgressBar progressbar = (ProgressBar)itemView.findViewById(R.id.variables_listview_gauge_progressbar);
            TextView minText = (TextView)itemView.findViewById(R.id.variables_listview_gauge_min);
            TextView maxText = (TextView)itemView.findViewById(R.id.variables_listview_gauge_max);
            TextView gaugeValueText = (TextView)itemView.findViewById(R.id.variables_listview_gauge_value);
            if(DorvitroProCalActivity.showDescription)
                gaugeNameText.setText(channel.description);
            else
                gaugeNameText.setText(channel.alias);
            gaugeNameText.setTextSize(DorvitroProCalActivity.textSize);
            // This is the same conversion as in number mode, computed in float and then widened to
            // double.
            double shownValue = (channel.value * channel.factor) + channel.offset;
            // Position of the value within [minValue, maxValue] as 0..100. For example, min 0, max
            // 200 and value 50 give 25. If maxValue equals minValue, the result is infinity or
            // NaN, which the cast and clamps turn into 0 or 100.
            int percent = (int)(((shownValue - channel.minValue) / (channel.maxValue - channel.minValue)) * 100D);
            if(percent < 0)
                percent = 0;
            if(percent > 100)
                percent = 100;
            // Above secondValue, the primary bar stops at that limit's percentage and the
            // secondary bar shows the full value.
            if(shownValue > channel.secondValue)
            {
                // For example, with min 0, max 200, secondValue 150 and shown value 180, the
                // primary bar is 75 and the secondary bar is 90. This primary value is not
                // clamped.
                progressbar.setProgress((int)(((channel.secondValue - channel.minValue) / (channel.maxValue - channel.minValue)) * 100F));
                progressbar.setSecondaryProgress(percent);
            } else
            {
                // Clearing the secondary bar also resets a recycled row that showed an over-limit
                // value before.
                progressbar.setProgress(percent);
                progressbar.setSecondaryProgress(0);
            }
            // The ".##" pattern prints at most two decimals and no leading zero: 0.5 shows ".5"
            // and 83.456 shows "83.46".
            DecimalFormat decimalformat = new DecimalFormat(".##");
            // Limits are printed by String.valueOf(float), e.g. 0.0 and 200.0.
            minText.setText(String.valueOf(channel.minValue));
            maxText.setText(String.valueOf(channel.maxValue));
            gaugeValueText.setText(decimalformat.format(shownValue));
        }
        return itemView;
    }

    public final Channel getVariable(int i)
    {
        // A position outside 0 to getCount() minus 1 makes elementAt throw
        // ArrayIndexOutOfBoundsException.
        return (Channel)variables.elementAt(i);
    }

    private Context context;
    /**
     * Holds Channel objects, added only through addItem.
     */
    private Vector variables;

    /**
     * The context is used only to get the layout inflater in getView.
     */
    public MainVarAdapter(Context context1)
    {
        variables = new Vector();
        context = context1;
    }
}
