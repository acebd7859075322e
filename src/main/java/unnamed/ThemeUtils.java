package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Reads colours and resources from the current theme.
 */
public class ThemeUtils {
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            if (value.resourceId != 0) {
                return context.getResources().getColor(value.resourceId);
            }
            return value.data;
        }
        return 0;
    }

    /**
     * The resource that the theme attribute points at, or 0 when the theme does not set it.
     */
    public static int resolveResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /**
     * The text colours of a text appearance style, or null when it sets none.
     */
    public static ColorStateList getTextColors(Context context, int styleRes) {
        TypedArray a = context.obtainStyledAttributes(styleRes, new int[]{android.R.attr.textColor});
        ColorStateList colors = a.getColorStateList(0);
        a.recycle();
        return colors;
    }

    public static int getDefaultColor(ColorStateList colors) {
        return (colors != null) ? colors.getDefaultColor() : Color.WHITE;
    }

    /**
     * The list's disabled colour where it has its own, else the given colour at half its alpha.
     */
    public static int getDimmedColor(ColorStateList colors, int color) {
        if (colors != null) {
            int disabled = colors.getColorForState(new int[]{-android.R.attr.state_enabled}, colors.getDefaultColor());
            if (disabled != colors.getDefaultColor()) {
                return disabled;
            }
        }
        return Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
    }
}
