/*
 * Downloads files named by incoming intents and reports each stage through local broadcasts that
 * carry the request's extras plus the source URI. Download requests queue up and run one at a time
 * in onHandleIntent on the IntentService worker thread. CANCEL requests are acted on at once in
 * onStartCommand on the main thread, and their queued copy is ignored later. The two threads share
 * the volatile fields: a cancel either flags the running download through cancelled and the
 * current DownloadListener, or records the URI in cancelledUrls so that onHandleIntent skips a
 * queued request for it. The broadcast actions are DOWNLOADING, PROGRESS, DOWNLOADED, ERROR and
 * CANCELLED.
 */
package com.mivorio.dev679836.app722924;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.HttpDownloader;

/**
 * A class which encapsulates IntentService lifecycle to perform file downloading operations.
 */
public class FileDownloader extends IntentService {
    /**
     * Set in onCreate; every broadcast helper dereferences it, so none of them may run before
     * onCreate.
     */
    LocalBroadcastManager broadcastManager;
    volatile DownloadListener listener; // set in downloadFile, cancelled from onDestroy and onStartCommand

    /**
     * Nothing in this class clears it, so once it is set, each later request that reaches the
     * post-download check in onHandleIntent is reported as CANCELLED.
     */
    private volatile boolean cancelled; // to kill execution completely
    /**
     * Holds the TIMESTAMP extra of the request being handled, 0 when absent; onStartCommand
     * compares a cancel's timestamp against it.
     */
    private volatile long timestamp; // allows to cancel current download, but not all subsequent ones
    private volatile String downloadUrl; // used to cancel downloads
    private final Map<String, Long> cancelledUrls = new ConcurrentHashMap<>(); // queued downloads to skip, with the cancel's timestamp

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * The request's extras are copied first and FROM_URI is put afterwards, so the cancelled URI
     * overrides any FROM_URI carried in those extras.
     */
    private void broadcastCancelled(final String downloadUri, Intent source) {
        final Intent result = new Intent();
        result.setAction("com.mivorio.dev679836.app722924.FileDownloader.broadcast.CANCELLED");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        if (source != null)
            result.putExtras(source.getExtras());
        result.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", downloadUri);
        broadcastManager.sendBroadcast(result);
    }

    /**
     * Same layout as broadcastCancelled with ERROR_MESSAGE added; downloadUri may be null when the
     * request lacked it.
     */
    private void broadcastError(final String downloadUri, final String errorMessage, Intent source) {
        final Intent result = new Intent();
        result.setAction("com.mivorio.dev679836.app722924.FileDownloader.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        if (source != null)
            result.putExtras(source.getExtras());
        result.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", downloadUri);
        result.putExtra("com.mivorio.dev679836.app722924.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(result);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Raising both flags lets a transfer still running on the worker thread see the stop,
        // because the listener hands the flag back to HttpDownloader on its next progress call.
        cancelled = true;
        if (listener != null)
            listener.cancelled = true;
        super.onDestroy();
    }

    /**
     * Returns the written file; returns the existing file when overwrite is false; returns null on
     * missing input or on an IOException, and in the IOException case it broadcasts ERROR first.
     */
    private File downloadFile(String downloadUri, String toPath, String accept, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent source) {
        if (downloadUri == null || toPath == null) {
            return null;
        }
        File file = new File(toPath);
        // For a directory target, the file name is guessed from the URI alone, since no
        // Content-Disposition or MIME type is passed.
        if (file.isDirectory()) {
            final String filename = URLUtil.guessFileName(downloadUri, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.no_filename_supplied));
            }
            file = new File(file, filename);
        }
        // Here there is no transfer and no DOWNLOADING broadcast, but the caller still announces
        // DOWNLOADED for the existing file.
        if (!overwrite && file.exists()) {
            return file;
        }
        final WifiManager wm = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "AppMaker-FileDownloader");
        try {
            if (wifiLock != null) {
                // The lock is not reference-counted, so the single release in finally frees it.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException ex) {
                    ex.printStackTrace();
                }
            }
            final String filePath = file.getAbsolutePath();
            final Intent result = new Intent();
            result.setAction("com.mivorio.dev679836.app722924.FileDownloader.broadcast.DOWNLOADING");
            result.addCategory(Intent.CATEGORY_DEFAULT);
            if (source != null)
                result.putExtras(source.getExtras());
            result.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", downloadUri);
            result.putExtra("com.mivorio.dev679836.app722924.extra.TO_PATH", filePath);
            broadcastManager.sendBroadcast(result);
            // A new listener is made for every request so that cancels reach the transfer now
            // running; the source intent is copied for its extras.
            listener = new DownloadListener(downloadUri, new Intent(source)); // this will allow us to cancel the download in progress
            HttpDownloader.download(downloadUri, file, accept, unacceptableMimeTypes, listener);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(downloadUri, e.getMessage(), source);
        } finally
        {
            // The lock is released only if held, because acquire may have failed above.
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
        }
        return null;
    }

    /**
     * Turns HttpDownloader callbacks into PROGRESS broadcasts and carries the cancel flag back to
     * the transfer.
     */
    final class DownloadListener implements HttpDownloader.ProgressListener {
        private String fromUri;
        private long totalBytes;
        private Intent sourceIntent;
        volatile boolean cancelled;

        DownloadListener(String fromUri, Intent sourceIntent) {
            this.fromUri = fromUri;
            this.sourceIntent = sourceIntent;
        }


        @Override
        public final int getProgressInterval() {
            // Example: a 100 MB total gives 5 MB steps; a 10 MB total gives 0.5 MB, which is
            // raised to the 2 MB floor, as is a total of 0 before setTotalBytes runs.
            return Math.max((int) (0.05*totalBytes), 2 * 1024 * 1024); // 5% of total, at least 2MB
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            if (!cancelled) {
                final Intent result = new Intent();
                result.setAction("com.mivorio.dev679836.app722924.FileDownloader.broadcast.PROGRESS");
                result.addCategory(Intent.CATEGORY_DEFAULT);
                if (sourceIntent != null)
                    result.putExtras(sourceIntent.getExtras());
                result.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", fromUri);
                result.putExtra("com.mivorio.dev679836.app722924.extra.PROGRESS_BYTES", progressBytes);
                result.putExtra("com.mivorio.dev679836.app722924.extra.TOTAL_BYTES", totalBytes);
                broadcastManager.sendBroadcast(result);
            }
            // The cancel flag goes back to HttpDownloader; once it is set, no further PROGRESS
            // broadcast is sent.
            return cancelled;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // CANCEL intents were already acted on in onStartCommand when they arrived.
        if ("com.mivorio.dev679836.app722924.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return; // handled in onStartCommand()
        }
        downloadUrl = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.mivorio.dev679836.app722924.extra.TIMESTAMP", 0);
        // A download that was still queued when a later cancel for its URI came is skipped.
        final Long cancelledAt = (downloadUrl != null) ? cancelledUrls.remove(downloadUrl) : null;
        // remove consumes the entry, so one cancel skips at most one queued request, and a 0 on
        // either side skips unconditionally. Example: a request stamped 100 is skipped by a cancel
        // stamped 150; with a cancel stamped 50 it runs, and the entry is gone.
        if (cancelledAt != null && (cancelledAt == 0 || timestamp == 0 || cancelledAt >= timestamp)) {
            broadcastCancelled(downloadUrl, intent);
            return;
        }
        final String toPath = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.TO_PATH");
        final String accept = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.ACCEPT_HEADER");
        final ArrayList<String> invalidContentTypes = intent.getStringArrayListExtra("com.mivorio.dev679836.app722924.extra.UNACCEPTABLE_MIME_TYPES");
        // A missing extra defaults to true, so the existing file is replaced.
        final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev679836.app722924.extra.OVERWRITE", true);

        if (downloadUrl == null || toPath == null) {
            broadcastError(downloadUrl, getString(R.string.no_file_url_supplied), intent);
            return;
        }
        final File file = downloadFile(downloadUrl, toPath, accept, invalidContentTypes, overwrite, intent);
        // This is checked after the transfer returns, so a download stopped by a cancel is
        // reported as CANCELLED instead of DOWNLOADED.
        if (cancelled) {
            broadcastCancelled(downloadUrl, intent);
            return;
        }
        // Null means missing input or an error already broadcast inside downloadFile, so nothing
        // more is sent.
        if (file != null) {
            final String filePath = file.getAbsolutePath();
            final Intent result = new Intent();
            result.setAction("com.mivorio.dev679836.app722924.FileDownloader.broadcast.DOWNLOADED");
            result.addCategory(Intent.CATEGORY_DEFAULT);
            result.putExtras(intent.getExtras());
            result.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", downloadUrl);
            result.putExtra("com.mivorio.dev679836.app722924.extra.TO_PATH", filePath);
            broadcastManager.sendBroadcast(result);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, which is why a cancel takes
        // effect while onHandleIntent is still busy.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev679836.app722924.FileDownloader.action.CANCEL")) {
                // stop download in progress immediately, for subsequent ones use timestamp as well
                final String downloadUri = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FROM_URI");
                final long cancelTimestamp = intent.getLongExtra("com.mivorio.dev679836.app722924.extra.TIMESTAMP", 0);
                // A 0 timestamp on either side matches; otherwise only a cancel stamped at or
                // after the running request's timestamp stops it.
                boolean cancelCurrentDownload = cancelTimestamp == 0 || timestamp == 0 || cancelTimestamp >= timestamp;
                // A null URI stops whatever is running; a non-empty URI stops it only if both the
                // URI and the timestamp match. Example: with X running at 100, a cancel for X at
                // 150 stops it, while a cancel for X at 50 falls through and is stored for a later
                // queued X.
                if (downloadUri == null || downloadUri.length() > 0 && downloadUri.equals(downloadUrl) && cancelCurrentDownload) {
                    cancelled = true;
                    if (listener != null)
                        listener.cancelled = true;
                    broadcastCancelled(downloadUrl, intent);
                    stopSelf();
                } else if (downloadUri.length() > 0) {
                    cancelledUrls.put(downloadUri, cancelTimestamp);
                }
            }
        }
        // Every intent, CANCEL included, is still queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
