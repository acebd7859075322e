package com.mivorio.dev679836.app722924;

import android.app.IntentService;
import android.content.Intent;

/**
 * SKELETON: completed with the ringtone issue.
 */
public class SetRingtoneService extends IntentService {
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
