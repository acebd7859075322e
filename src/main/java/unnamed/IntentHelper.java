package unnamed;

import android.content.Context;

/**
 * SKELETON: completed with the intents issue.
 */
public class IntentHelper {
    public static void sendEmail(Context context, String to, String subject, String body) { }
    public static boolean isAmazonStore() { return false; }
    public static boolean isSamsungStore() { return false; }
    public static String getAmazonItemId(String marketUri) { return ""; }
    public static String getSamsungAppsUri(Context context, String marketUri) { return ""; }
    public static void openUri(Context context, String uri, String fallbackUri) { }
}
