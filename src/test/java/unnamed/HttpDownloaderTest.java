/*
 * Checks HttpDownloader.download against a LocalServer on port 0: the body is written to the given
 * file, the Accept value is sent, and progress is reported through a ProgressListener. Server
 * errors, a rejected content type or a stop asked by the listener all end with the file removed.
 * Recorder keeps every listener call in one list, storing the total negated so it can be told
 * apart from progress values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mivorio.dev679836.app722924.LocalServer;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HttpDownloaderTest {
    /** Records what it is told; stops at the first progress when asked to. */
    static final class Recorder implements HttpDownloader.ProgressListener {
        final List<Long> calls = new ArrayList<>();
        boolean stop;

        @Override
        public int getProgressInterval() {
            // Progress calls are expected at least this many bytes apart, which the first test
            // checks.
            return 3000;
        }

        @Override
        public void setTotalBytes(long totalBytes) {
            calls.add(-totalBytes);
        }

        @Override
        public boolean onProgress(long progressBytes) {
            calls.add(progressBytes);
            // Returning true asks the download to stop; the second test sets stop to rely on this.
            return stop;
        }
    }

    @Test
    public void downloadsWithAcceptHeaderAndProgress() throws Exception {
        byte[] body = new byte[10000];
        // A non-zero last byte makes a file of 10000 zero bytes fail the comparison.
        body[9999] = 7;
        List<String> accepted = new ArrayList<>();
        try (LocalServer server = new LocalServer(0)) {
            server.server.createContext("/a.wav", exchange -> {
                accepted.add(exchange.getRequestHeaders().getFirst("Accept"));
                exchange.getResponseHeaders().set("Content-Type", "audio/wav");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            File file = File.createTempFile("download", ".wav");
            Recorder recorder = new Recorder();
            // text/html is the rejected content type set; audio/wav passes it.
            HttpDownloader.download(server.url("/a.wav"), file, "audio/*", Collections.singleton("text/html"), recorder);
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            assertEquals(Collections.singletonList("audio/*"), accepted);
            // the total first (recorded negated), then steps of at least 3000 bytes, then the end
            assertEquals(-10000L, (long) recorder.calls.get(0));
            assertTrue(recorder.calls.size() >= 3);
            // Gaps are checked between progress entries from index 1 to the one before last; the
            // final 10000 is not checked and may come less than 3000 after the previous one, so
            // -10000, 3000, 6000, 9000, 10000 passes.
            for (int i = 2; i < recorder.calls.size() - 1; i++) {
                assertTrue(recorder.calls.get(i) - recorder.calls.get(i - 1) >= 3000);
            }
            assertEquals(10000L, (long) recorder.calls.get(recorder.calls.size() - 1));
            file.delete();
        }
    }

    @Test
    public void failsOrStopsWithoutLeavingAFile() throws Exception {
        try (LocalServer server = new LocalServer(0)) {
            server.answer("/error", 500, "audio/wav", new byte[10]);
            server.answer("/page", 200, "text/html; charset=utf-8", "<html></html>".getBytes());
            server.answer("/a.wav", 200, "audio/wav", new byte[5000]);
            File file = File.createTempFile("download", ".wav");
            // The page is rejected even though its content type carries a charset suffix.
            String[][] cases = {{"/error", "HTTP 500"}, {"/missing", "HTTP 404"}, {"/page", "Unacceptable content type text/html"}};
            for (String[] c : cases) {
                try {
                    HttpDownloader.download(server.url(c[0]), file, "audio/*", Collections.singleton("text/html"), new Recorder());
                    fail(c[0]);
                } catch (IOException e) {
                    assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
                }
                // The temp file made above must be gone after each failure, so download deletes it
                // rather than leaving it empty.
                assertFalse(file.exists());
            }
            Recorder stopper = new Recorder();
            stopper.stop = true;
            // Null Accept and null rejected set are allowed; stopping at the first progress leaves
            // exactly two calls, the total and that progress.
            HttpDownloader.download(server.url("/a.wav"), file, null, null, stopper);
            assertEquals(2, stopper.calls.size());
            assertFalse(file.exists());
        }
    }
}
