/*
 * Opens a store page in whichever store IntentHelper detects, building each link from the
 * market_205511 string resource.
 */
package com.mivorio.dev679836.app722924;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import unnamed.IntentHelper;

public class Market205511 {
    public void runIntent(Context context) {
        final Resources res = context.getApplicationContext().getResources();
        final String marketUri = res.getString(R.string.market_205511);
        if (IntentHelper.isAmazonStore()) { // Amazon AppStore
            String itemId = IntentHelper.getAmazonItemId(marketUri);
            // An empty Amazon item id shows a bad-link toast instead of opening anything.
            if (itemId.length() > 0) {
                IntentHelper.openUri(context,
                        "amzn://apps/" + itemId,
                        "http://www.amazon.com/gp/mas/dl/" + itemId
                );
            } else {
                Toast.makeText(context, R.string.bad_store_link, Toast.LENGTH_SHORT).show();
            }
        } else if (IntentHelper.isSamsungStore()) { // Samsung Galaxy Apps
            final String productId = IntentHelper.getSamsungAppsUri(context, marketUri);
            // A null or empty Samsung URI opens nothing and shows no message.
            if (productId != null && !productId.equals(""))
                IntentHelper.openUri(context, productId, productId);
        } else { // Google Play Store
            IntentHelper.openUri(context,
                    "market://" + marketUri,
                    ((marketUri.startsWith("details?") || marketUri.startsWith("developer?"))
                            ? "http://play.google.com/store/apps/"
                            : ((marketUri.startsWith("dev?")) ? "https://play.google.com/store/apps/" : "http://play.google.com/store/")
                    ) + marketUri
            );
        }
    }
}
