package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads one address over HTTP into a file, telling a listener how far it got.
 */
public class HttpDownloader {
    public interface ProgressListener {
        int getProgressInterval();

        void setTotalBytes(long totalBytes);

        /**
         * Returns true to stop the download.
         */
        boolean onProgress(long progressBytes);
    }

    /**
     * Sends accept as the Accept header and fails with an IOException on an answer other than
     * 2xx or of a content type in unacceptableMimeTypes. The listener gets the total (0 when the
     * server does not say), then the byte count every getProgressInterval() bytes and at the end.
     * A download that fails or that the listener stops leaves no file behind.
     */
    public static void download(String uri, File file, String accept, Collection<String> unacceptableMimeTypes,
                                ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        boolean complete = false;
        try {
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + " for " + uri);
            }
            String type = connection.getContentType();
            if (type != null && unacceptableMimeTypes != null) {
                // Parameters such as "; charset=utf-8" do not count.
                String mimeType = type.split(";")[0].trim();
                for (String unacceptable : unacceptableMimeTypes) {
                    if (mimeType.equalsIgnoreCase(unacceptable)) {
                        throw new IOException("Unacceptable content type " + type + " for " + uri);
                    }
                }
            }
            // getContentLengthLong needs API 24, so the header is read as it is.
            long total = 0;
            try {
                total = Math.max(0, Long.parseLong(connection.getHeaderField("Content-Length")));
            } catch (NumberFormatException e) {
                // no length given: the total stays unknown
            }
            listener.setTotalBytes(total);
            int interval = Math.max(1, listener.getProgressInterval());
            boolean stopped = false;
            long done = 0;
            long reported = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while (!stopped && (count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    done += count;
                    if (done - reported >= interval) {
                        reported = done;
                        stopped = listener.onProgress(done);
                    }
                }
            }
            if (!stopped) {
                stopped = listener.onProgress(done);
            }
            complete = !stopped;
        } finally {
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
