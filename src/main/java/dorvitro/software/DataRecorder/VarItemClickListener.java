package dorvitro.software.DataRecorder;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row of the main list shows the hidden buttons again.
 */
final class VarItemClickListener implements AdapterView.OnItemClickListener {
    final DorvitroProCalActivity activity;

    VarItemClickListener(DorvitroProCalActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView av, View v, int position, long id) {
        // Same effect as a touch elsewhere on the screen; the row position is not used.
        ScreenTouchListener.showButtons(activity);
    }
}
