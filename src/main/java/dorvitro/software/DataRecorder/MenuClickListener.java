/*
 * Opens the given activity's options menu whenever the menu button is clicked.
 */
package dorvitro.software.DataRecorder;

import android.view.View;

/**
 * Menu button: opens the options menu.
 */
final class MenuClickListener implements View.OnClickListener {
    final DorvitroProCalActivity activity;

    MenuClickListener(DorvitroProCalActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.openOptionsMenu();
    }
}
