package com.mivorio.dev679836.app722924;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * The app's base screen: a layout with a toolbar as its action bar, Up navigation to a parent
 * screen where one is declared, and a delayed ad load.
 */
public abstract class MivorioActivity extends AppCompatActivity {
    private static final long AD_LOAD_DELAY_MILLIS = 1000;
    private final Handler delayHandler = new Handler();
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    /**
     * Screen class names, relative to the package, that this screen may navigate up to.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Sets the screen's layout; called from onCreate.
     */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (isToolbarEnabled() && toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null && isParentReachable()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // The toolbar's colours are known once it is laid out with its theme.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    Drawable background = toolbar.getBackground();
                    int foreground = (background instanceof ColorDrawable) ? ((ColorDrawable) background).getColor() : -1;
                    onToolbarSwatchReady(foreground, -1);
                }
            });
        }
        delayHandler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        delayHandler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    protected void setToolbarTitle(int titleRes) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleRes);
        } else {
            setTitle(titleRes);
        }
    }

    /**
     * Called a moment after onCreate, so that ads load after the screen shows.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Called once the toolbar's colours are known: its background, and the colour for controls
     * on it (-1 for the theme's toolbar text colour).
     */
    protected void onToolbarSwatchReady(int foreground, int accent) {
    }

    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showDefaults) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Finds out whether a screen's parent screens can be reached.
     */
    public static class NavigationHelper {
        /**
         * True when one of the parent screens the activity names, other than itself, is declared
         * in the manifest. The style names the navigation look and does not change the answer.
         */
        public boolean isReachable(Activity activity, String style) {
            if (!(activity instanceof MivorioActivity)) {
                return false;
            }
            String[] names = ((MivorioActivity) activity).getParentClassNamesArray();
            PackageManager pm = activity.getPackageManager();
            for (String name : names) {
                String className = activity.getPackageName() + "." + name;
                if (className.equals(activity.getClass().getName())) {
                    continue;
                }
                try {
                    pm.getActivityInfo(new ComponentName(activity, className), 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // not declared
                }
            }
            return false;
        }
    }
}
