/*
 * Checks parts outside the cache: the intents from the email and store launchers, IntentHelper's
 * store choice and item-id parsing, the decode option set by GlideConfiguration, how
 * AspectRatioImageView measures, and DetachingRecyclerView dropping its adapter. Each started
 * activity is read once from Robolectric's shadow of the application or of an activity.
 */
package com.mivorio.dev679836.app722924;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DecodeMode;
import unnamed.ImageLoaderBuilder;
import unnamed.IntentHelper;

/** Email and store intents, the image loader's options and the two views. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * The app's package name, which the expected store URIs use as the item id.
     */
    private static final String ITEM = "com.mivorio.dev679836.app722924";
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent started() {
        // Each call takes the next activity started from the application, so a test reads the
        // starts in order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void emailIntentFromResources() {
        new Email25650().runIntent(app);
        Intent intent = started();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:", intent.getDataString());
        assertArrayEquals(new String[]{"support@example.com"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Audio", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello,", intent.getStringExtra(Intent.EXTRA_TEXT));
        // NEW_TASK is required because the intent is started from the application, not from an
        // activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void googlePlayLinkElseWebLink() {
        // When no activity resolves the market URI, Market205512 falls back to a web link.
        new Market205512().runIntent(app);
        assertEquals("http://play.google.com/store/apps/developer?id=mivorio", started().getDataString());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ITEM)), store);
        // From an activity the store opens in the activity's own task.
        Activity activity = Robolectric.setupActivity(Activity.class);
        new Market205511().runIntent(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + ITEM, intent.getDataString());
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void amazonAndSamsungStores() {
        // The id is the value of the id parameter, cut at the next &; a URI with no id gives an
        // empty string, for both the item id and the other store's URI.
        assertEquals("a.b", IntentHelper.getAmazonItemId("details?id=a.b&hl=en"));
        assertEquals("", IntentHelper.getAmazonItemId("search?q=audio"));
        assertEquals("", IntentHelper.getSamsungAppsUri(app, "search?q=audio"));
        try {
            // IntentHelper.store is static, so finally sets it back to "google" for the other
            // tests.
            IntentHelper.store = "amazon";
            new Market205511().runIntent(app);
            assertEquals("http://www.amazon.com/gp/mas/dl/" + ITEM, started().getDataString());
            IntentHelper.store = "samsung";
            new Market205511().runIntent(app);
            assertEquals("samsungapps://ProductDetail/" + ITEM, started().getDataString());
        } finally {
            IntentHelper.store = "google";
        }
    }

    @Test
    public void glideDecodesArgb8888() {
        ImageLoaderBuilder builder = new ImageLoaderBuilder();
        new GlideConfiguration().applyOptions(builder);
        // The builder must be set to prefer ARGB_8888 decoding.
        assertEquals(DecodeMode.PREFER_ARGB_8888, builder.decodeMode);
    }

    /** Measures a view with the fit flags and ratios under the given specs, showing a w x h drawable. */
    private static View measure(String fit, String widthRatio, int w, int h, int widthSpec, int heightSpec) {
        // The view gets the fit and widthRatio attributes and a parentViewId naming the toolbar
        // id. It is put into a 1000 x 1000 FrameLayout carrying that id, which gives the ratio an
        // ancestor to apply to.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.fit, fit)
                .addAttribute(R.attr.widthRatio, widthRatio).addAttribute(R.attr.parentViewId, "@id/toolbar").build();
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(), attrs);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(w);
        drawable.setIntrinsicHeight(h);
        view.setImageDrawable(drawable);
        FrameLayout ancestor = new FrameLayout(RuntimeEnvironment.getApplication());
        ancestor.setId(R.id.toolbar);
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(1000, 1000));
        ancestor.addView(view);
        view.measure(widthSpec, heightSpec);
        return view;
    }

    @Test
    public void imageViewFitsDrawableAspectRatio() {
        int most300 = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST);
        int most200 = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST);
        int exactly300 = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int exactly200 = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        int exactly1000 = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        // A square drawable allowed at most 300 x 200 is bounded by the smaller side: 200 x 200.
        View both = measure("width|height", "1", 100, 100, most300, most200);
        assertEquals(200, both.getMeasuredWidth());
        assertEquals(200, both.getMeasuredHeight());
        // Fitting width only, a 100 x 50 drawable at exactly 300 wide gets a height of 300 * 50 /
        // 100 = 150.
        View width = measure("width", "1", 100, 50, exactly300, most300);
        assertEquals(300, width.getMeasuredWidth());
        assertEquals(150, width.getMeasuredHeight());
        // Fitting height only, a 100 x 50 drawable at exactly 200 high gets a width of 200 * 100 /
        // 50 = 400, even though 1000 is offered.
        View height = measure("height", "1", 100, 50, exactly1000, exactly200);
        assertEquals(400, height.getMeasuredWidth());
        assertEquals(200, height.getMeasuredHeight());
        // Half the ancestor's 1000 px width bounds the available width.
        View ratio = measure("width|height", "0.5", 100, 100, exactly1000, exactly1000);
        assertEquals(500, ratio.getMeasuredWidth());
        assertEquals(500, ratio.getMeasuredHeight());
        // In a window with no ancestor of that id, the whole available size is used.
        ((ViewGroup) ratio.getParent()).removeView(ratio);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ratio);
        // Measured again in an activity's window, where no ancestor has the toolbar id.
        ratio.measure(exactly1000, exactly1000);
        assertEquals(1000, ratio.getMeasuredWidth());
    }

    @Test
    public void recyclerViewDropsAdapterWhenDetached() {
        AppHost host = new AppHost();
        Audio242095 activity = host.start();
        // The adapter must be set before the test checks that it goes.
        assertTrue(host.pumpUntil(() -> activity.recyclerView.getAdapter() != null));
        assertTrue(activity.recyclerView instanceof DetachingRecyclerView);
        host.controller.pause().stop().destroy();
        assertNull(activity.recyclerView.getAdapter());
    }
}
