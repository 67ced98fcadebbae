package dorvitro.software.DataRecorder;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a row of the main list opens the attribute screen of that channel's measurement.
 */
final class VarItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DorvitroProCalActivity activity;

    VarItemLongClickListener(DorvitroProCalActivity activity) {
        this.activity = activity;
    }

    public final boolean onItemLongClick(AdapterView av, View v, int position, long id) {
        Intent intent = new Intent(activity, Variables_Attribute_Activity.class);
        // Passes the measurement index, not the row position, because the rows show only the
        // chosen channels. In the test, row 2 opens CoolantTemp.
        intent.putExtra("var_index", activity.variableAdapter.getVariable(position).index);
        activity.startActivity(intent);
        // Returning true consumes the long press.
        return true;
    }
}
