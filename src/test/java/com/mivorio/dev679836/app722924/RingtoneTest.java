/*
 * Checks that the row menu's ringtone, notification and alarm entries (groups 1, 2 and 3) copy a
 * track into the matching public folder, add it to the media store and make it the default of that
 * type. Each test starts the screen with external storage mounted, records the result broadcasts
 * of SetRingtoneService and waits for the list's rows. The tests then cover the storage-permission
 * and write-settings dialogs, the cases that only show a toast, and a remote track that is fetched
 * from LocalServer or taken from the audio cache.
 */
package com.mivorio.dev679836.app722924;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.media.RingtoneManager.TYPE_ALARM;
import static android.media.RingtoneManager.TYPE_NOTIFICATION;
import static android.media.RingtoneManager.TYPE_RINGTONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The row menu's ringtone entries (groups 1 to 3) through the screen and SetRingtoneService. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    /**
     * Common start of SetRingtoneService's action names; the recorder keeps only what follows it.
     */
    private static final String SERVICE = "com.mivorio.dev679836.app722924.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * RINGTONE_SET or ERROR for each finished request, in order.
     */
    private final List<String> results = new ArrayList<>();
    private AppHost host;
    private Audio242095 activity;

    @Before
    public void startScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's fake media store refuses a file path (_data) as scoped storage does; with no
        // provider the resolver records each insert and answers it with a new row's uri.
        ShadowContentResolver.registerProviderInternal("media", null);
        host = new AppHost();
        IntentFilter filter = new IntentFilter(SERVICE + "RINGTONE_SET");
        filter.addAction(SERVICE + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction().substring(SERVICE.length()));
            }
        }, filter);
        activity = host.start();
        // Waits for at least three rows so that entries 0 to 2 exist.
        assertTrue(host.pumpUntil(() -> activity.recyclerView.getAdapter() != null
                && activity.recyclerView.getAdapter().getItemCount() >= 3));
    }

    /** Picks the row menu's entry of the group on the track, as a long press and a tap do. */
    private void select(int group, int index) {
        RoboMenuItem item = new RoboMenuItem(index);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        host.step();
    }

    /**
     * Waits for exactly count results; the test fails if that never holds.
     */
    private void awaitResults(int count) {
        assertTrue(host.pumpUntil(() -> results.size() == count));
    }

    private Uri defaultOf(int type) {
        // Null until something sets a default of that type.
        return RingtoneManager.getActualDefaultRingtoneUri(app, type);
    }

    private void clickDialog(int messageId, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks that the latest dialog shows the expected message before it presses the button.
        assertEquals(activity.getString(messageId), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        host.step();
    }

    /** Answers the permission request as the system does, which also ends the request. */
    private void grant(int requestCode) {
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    private void canWriteSettings(boolean allowed) {
        // Sets the WRITE_SETTINGS app op for this app's uid to allowed or errored.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void assetRowSetsEachDefault() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Length of the Chime asset, compared with each copy.
        long length = app.getAssets().openFd("Audio242095/chime.wav").getLength();
        int[] types = {TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM};
        String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM};
        for (int i = 0; i < 3; i++) {
            // Group i + 1 entry 0 is Chime: group 1 sets the ringtone, 2 the notification sound
            // and 3 the alarm.
            select(i + 1, 0);
            awaitResults(i + 1);
            assertEquals("RINGTONE_SET", results.get(i));
            File copy = new File(Environment.getExternalStoragePublicDirectory(folders[i]), "chime.wav");
            assertEquals(length, copy.length());
            List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
            // The latest insert belongs to this round.
            ContentValues values = inserts.get(inserts.size() - 1).getContentValues();
            assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, inserts.get(inserts.size() - 1).getUri());
            assertEquals(copy.getPath(), values.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals("Chime", values.getAsString(MediaStore.MediaColumns.TITLE));
            assertEquals("audio/x-wav", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            assertTrue(values.getAsBoolean(flags[i]));
            // (i + 1) % 3 picks the next type's flag, e.g. for the alarm (i = 2) IS_RINGTONE must
            // be false.
            assertFalse(values.getAsBoolean(flags[(i + 1) % 3]));
            // The default points to a row of the external audio table.
            assertTrue(defaultOf(types[i]).toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
        }
        // Each insert is answered with its own row, so the ringtone and alarm defaults differ.
        assertNotEquals(defaultOf(TYPE_RINGTONE), defaultOf(TYPE_ALARM));
    }

    @Test
    public void writeSettingsAskedThenCarriedOutOrDropped() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Without write-settings access, the request asks the user first.
        canWriteSettings(false);
        select(1, 0);
        clickDialog(R.string.warning_write_settings_text, DialogInterface.BUTTON_POSITIVE);
        // OK opens the system's write-settings screen for this package, with request code 50.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertEquals(50, settings.requestCode);
        canWriteSettings(true);
        // Returning from that screen with access granted carries out the pending request.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        awaitResults(1);
        assertTrue(defaultOf(TYPE_RINGTONE) != null);

        // Cancel drops the request, so a later return from the settings screen sets nothing.
        canWriteSettings(false);
        select(2, 0);
        clickDialog(R.string.warning_write_settings_text, DialogInterface.BUTTON_NEGATIVE);
        canWriteSettings(true);
        // A result for code 50 after Cancel, with access now allowed, still sets nothing.
        activity.onActivityResult(50, 0, null);
        host.pump(200);
        assertNull(defaultOf(TYPE_NOTIFICATION));
    }

    @Test
    public void storagePermissionRequestedThenCarriedOut() {
        // With no storage permission, the alarm entry requests it using its group, 3, as the
        // request code.
        select(3, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(3, request.requestCode);
        grant(3);
        awaitResults(1);
        assertTrue(defaultOf(TYPE_ALARM) != null);

        // Once the user has declined, the rationale comes first; OK asks again for that type.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // With a rationale due, the notification entry shows it first; OK then requests again with
        // code 2.
        select(2, 0);
        clickDialog(R.string.rationale_store_ringtone_text, DialogInterface.BUTTON_POSITIVE);
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        grant(2);
        awaitResults(2);
        assertTrue(defaultOf(TYPE_NOTIFICATION) != null);
    }

    @Test
    public void streamUnmountedOrNoTelephonyToastsAndSetsNothing() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Entry 2 is the live stream, which cannot be stored, so only a toast naming the ringtone
        // label appears.
        select(1, 2);
        assertEquals(activity.getString(R.string.android_geared_error_ringtone_no_external_text,
                activity.getString(R.string.menu_ringtone_label)), ShadowToast.getTextOfLatestToast());
        // Unmounted storage stops the alarm request with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        select(3, 0);
        assertEquals(activity.getString(R.string.android_geared_error_ringtone_storage_unavailable_text,
                activity.getString(R.string.menu_alarm_label)), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A device without phone hardware cannot take a ringtone.
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        select(1, 0);
        assertEquals(activity.getString(R.string.android_setringtone_error_no_telephony_text), ShadowToast.getTextOfLatestToast());
        host.pump(200);
        // None of the three requests produced a result or a default.
        assertTrue(results.isEmpty());
        assertNull(defaultOf(TYPE_RINGTONE));
        assertNull(defaultOf(TYPE_ALARM));
        // A notification sound needs no telephony.
        select(2, 0);
        awaitResults(1);
        assertTrue(defaultOf(TYPE_NOTIFICATION) != null);
    }

    @Test
    public void remoteFileDownloadedOrCachedElseError() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Where the copy of the Tone ringtone lands.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "tone.wav");
        try (LocalServer server = new LocalServer(LocalServer.PLAYLIST_PORT)) {
            // Entry 1 is Tone, downloaded from LocalServer; the copy must match the served file's
            // size.
            select(1, 1);
            awaitResults(1);
            assertEquals("RINGTONE_SET", results.get(0));
            assertEquals(new File("server/tone.wav").length(), copy.length());
            // A 404 for the file turns the same request into ERROR.
            server.answer("/tone.wav", 404, "text/plain", new byte[0]);
            select(1, 1);
            awaitResults(2);
            assertEquals("ERROR", results.get(1));
        }
        // The cached copy serves when the server is gone.
        File cached = new File(app.getCacheDir(), "tone.wav");
        // Three bytes, so the copy's length shows it came from the cache.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[]{1, 2, 3});
        }
        // A map that marks the Tone uri as cached at that path, registered under audio_cache.dat.
        AudioCacheMap map = new AudioCacheMap(null);
        map.setPath("http://localhost:8765/tone.wav", cached.getPath());
        map.setCached("http://localhost:8765/tone.wav", true);
        AudioCacheService.registerMap("audio_cache.dat", map);
        try {
            select(1, 1);
            awaitResults(3);
            assertEquals("RINGTONE_SET", results.get(2));
            assertEquals(3, copy.length());
        } finally {
            // Unregisters the map so that later tests see no cache.
            AudioCacheService.registerMap("audio_cache.dat", null);
        }
    }
}
