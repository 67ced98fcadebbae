package dorvitro.software.DataRecorder;

import android.view.View;

/**
 * A touch on the screen shows the buttons, the status line and the progress bar again.
 */
final class ScreenTouchListener implements View.OnClickListener {
    final DorvitroProCalActivity activity;

    ScreenTouchListener(DorvitroProCalActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        showButtons(activity);
    }

    /** Undoes what menu Hide menu and the auto-hide timer hide, and restarts the timer. */
    static void showButtons(DorvitroProCalActivity activity) {
        // The three views are always shown together; MainScreenTest expects either all or none of
        // them to be visible.
        activity.findViewById(R.id.main_linearLayout2).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.Status_Text).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.main_activity_progressBar1).setVisibility(View.VISIBLE);
        // Restarting the timer gives the full hide delay again, counted from this touch.
        DorvitroProCalActivity.resetHideTimer();
    }
}
