package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the app's outside intents: an email, and store links for the store this build targets.
 */
public class IntentHelper {
    /**
     * The store this build targets: "google" (Google Play), "amazon" or "samsung". A build for
     * another store changes this one value.
     */
    public static String store = "google";

    public static void sendEmail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    public static boolean isAmazonStore() {
        return "amazon".equals(store);
    }

    public static boolean isSamsungStore() {
        return "samsung".equals(store);
    }

    /**
     * The id after "id=" in a Google Play link such as "details?id=pkg", up to the next parameter;
     * "" when the link has none.
     */
    public static String getAmazonItemId(String marketUri) {
        int start = marketUri.indexOf("id=");
        if (start < 0) {
            return "";
        }
        String id = marketUri.substring(start + 3);
        int end = id.indexOf('&');
        return (end >= 0) ? id.substring(0, end) : id;
    }

    /**
     * The Galaxy Apps product link for the Google Play link's id; "" when it has none.
     */
    public static String getSamsungAppsUri(Context context, String marketUri) {
        String id = getAmazonItemId(marketUri);
        return (id.length() > 0) ? "samsungapps://ProductDetail/" + id : "";
    }

    /**
     * Views the uri when an installed app handles it, else the fallback (usually a web link).
     */
    public static void openUri(Context context, String uri, String fallbackUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUri));
        }
        start(context, intent);
    }

    /**
     * Outside an activity there is no task to start into, so the intent asks for a new one.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
