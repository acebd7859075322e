package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Names the screen that a track is shared from.
 */
public class SourceLabelFormatter {
    /**
     * The label of the screen at that index of parent_activity_names, or the app's label for -1.
     */
    public static String format(Context context, int index) {
        PackageManager pm = context.getPackageManager();
        String[] names = context.getResources().getStringArray(R.array.parent_activity_names);
        if (index >= 0 && index < names.length) {
            try {
                ComponentName component = new ComponentName(context, context.getPackageName() + "." + names[index]);
                return String.valueOf(pm.getActivityInfo(component, 0).loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
                return names[index];
            }
        }
        return String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
    }
}
