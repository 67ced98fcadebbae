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

    public final void clearItems()
    {
        variables.clear();
    }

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
            TextView textview = (TextView)itemView.findViewById(R.id.variables_listview_name);
            TextView textview1 = (TextView)itemView.findViewById(R.id.variables_listview_value);
            TextView textview2 = (TextView)itemView.findViewById(R.id.variables_listview_unit);
            if(DorvitroProCalActivity.showDescription)
                textview.setText(channel.description);
            else
                textview.setText(channel.alias);
            textview.setTextSize(DorvitroProCalActivity.textSize);
            // The shown value is raw * scale + offset, printed with four decimals. For example,
            // raw 1234, scale 0.1 and offset -40 give "83.4000".
            String s = String.format("%.4f", (channel.value * channel.factor) + channel.offset);
            // Trimming only happens when the text contains a '.'. With four or more integer digits
            // the fraction is dropped ("12345.6789" becomes "12345"). Otherwise text longer than
            // five characters is cut to six ("83.4000" becomes "83.400").
            if(s.indexOf(".") != -1)
                s = s.indexOf(".") >= 4 ? s.substring(0, s.indexOf(".")) : s.length() <= 5 ? s : s.substring(0, 6);
            textview1.setText(s);
            textview1.setTextSize(DorvitroProCalActivity.textSize);
            textview2.setText(channel.unit);
            textview2.setTextSize(DorvitroProCalActivity.textSize);
        } else
        {
            itemView = view;
            if (itemView == null || itemView.findViewById(R.id.variables_listview_gauge_name) == null)
                itemView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.variables_listview_content_gauge_mode, null);
            TextView textview3 = (TextView)itemView.findViewById(R.id.variables_listview_gauge_name);
            ProgressBar progressbar = (ProgressBar)itemView.findViewById(R.id.variables_listview_gauge_progressbar);
            TextView textview4 = (TextView)itemView.findViewById(R.id.variables_listview_gauge_min);
            TextView textview5 = (TextView)itemView.findViewById(R.id.variables_listview_gauge_max);
            TextView textview6 = (TextView)itemView.findViewById(R.id.variables_listview_gauge_value);
            if(DorvitroProCalActivity.showDescription)
                textview3.setText(channel.description);
            else
                textview3.setText(channel.alias);
            textview3.setTextSize(DorvitroProCalActivity.textSize);
            double d1 = (channel.value * channel.factor) + channel.offset;
            // Position of the value within [minValue, maxValue] as 0..100. For example, min 0, max
            // 200 and value 50 give 25. If maxValue equals minValue, the result is infinity or
            // NaN, which the cast and clamps turn into 0 or 100.
            int j = (int)(((d1 - channel.minValue) / (channel.maxValue - channel.minValue)) * 100D);
            if(j < 0)
                j = 0;
            if(j > 100)
                j = 100;
            // Above secondValue, the primary bar stops at that limit's percentage and the
            // secondary bar shows the full value.
            if(d1 > channel.secondValue)
            {
                progressbar.setProgress((int)(((channel.secondValue - channel.minValue) / (channel.maxValue - channel.minValue)) * 100F));
                progressbar.setSecondaryProgress(j);
            } else
            {
                progressbar.setProgress(j);
                progressbar.setSecondaryProgress(0);
            }
            // ".##" gives at most two decimals and no leading zero, so 0.5 shows as ".5".
            DecimalFormat decimalformat = new DecimalFormat(".##");
            textview4.setText(String.valueOf(channel.minValue));
            textview5.setText(String.valueOf(channel.maxValue));
            textview6.setText(decimalformat.format(d1));
        }
        return itemView;
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for a position outside
     * 0..getCount()-1.
     */
    public final Channel getVariable(int i)
    {
        return (Channel)variables.elementAt(i);
    }

    private Context context;
    private Vector variables;

    public MainVarAdapter(Context context1)
    {
        variables = new Vector();
        context = context1;
    }
}
