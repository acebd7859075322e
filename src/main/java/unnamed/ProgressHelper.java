package unnamed;

import android.view.MenuItem;

/**
 * Shows an indeterminate progress bar in place of a menu item, and takes it away again.
 */
public class ProgressHelper {
    public static void start(MenuItem item) {
        if (item != null) {
            item.setActionView(R.layout.progress_action_view);
        }
    }

    public static void stop(MenuItem item) {
        if (item != null) {
            item.setActionView(null);
        }
    }
}
