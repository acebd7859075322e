/*
 * Starts an email whose recipient, subject and body all come from string resources, read through
 * the application context and handed to IntentHelper.sendEmail.
 */
package com.mivorio.dev679836.app722924;

import android.content.Context;
import android.content.res.Resources;

import unnamed.IntentHelper;

public class Email25650 {
    public void runIntent(Context context) {
        final Resources res = context.getApplicationContext().getResources();
        IntentHelper.sendEmail(context,
             res.getString(R.string.email_to),
             res.getString(R.string.email_subject),
             res.getString(R.string.email_message)
        );
    }
}
