package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a stream's SHOUTcast status page, /7.html on the stream's host and port.
 */
public class TrackInfoTask extends TrackTask<String> {
    private static final int TIMEOUT_MILLIS = 5000;
    /** A status page is one short line; a server that sends more is not sending one. */
    private static final int MAX_PAGE_BYTES = 8192;

    public TrackInfoTask(Listener listener) {
        super(listener);
    }

    /**
     * The info of the first stream uri; {@link TrackInfo#empty()} when the server does not answer
     * with a status line.
     */
    @Override
    protected TrackInfo doInBackground(String... uris) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(uris[0]);
            URL page = new URL("http", stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // A SHOUTcast server sends the stream itself, not the page, to a client that is not
            // a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return TrackInfo.empty();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while (!isCancelled() && body.size() < MAX_PAGE_BYTES && (n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            return TrackInfo.parse(body.toString("UTF-8"));
        } catch (IOException e) {
            return TrackInfo.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
