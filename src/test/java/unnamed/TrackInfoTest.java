/*
 * Tests TrackInfo.parse on status lines of six numeric fields and a song, and TrackInfoTask
 * fetching /7.html from a stream's host and port. Any input that is not a complete status line,
 * and any failed fetch, gives the shared TrackInfo.empty() instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.mivorio.dev679836.app722924.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    @Test
    public void parsesStatusPageWithCommasInSong() {
        // Markup and spaces around the line are dropped and everything after the sixth comma,
        // commas included, is the song; the fields run current, status, peak, max, unique,
        // bitrate.
        TrackInfo info = TrackInfo.parse("<html><body> 7,1,9,50,4,64,Artist, Title, Live </body></html>");
        assertEquals(7, info.currentListeners);
        assertEquals(1, info.streamStatus);
        assertEquals(9, info.peakListeners);
        assertEquals(50, info.maxListeners);
        assertEquals(4, info.uniqueListeners);
        assertEquals(64, info.bitrate);
        assertEquals("Artist, Title, Live", info.getCurrentSong());
        // A trailing comma with nothing after it gives an empty song, not the empty info.
        assertEquals("", TrackInfo.parse("0,0,0,32,0,128,").getCurrentSong());
    }

    @Test
    public void anythingButAStatusLineIsEmpty() {
        // Six fields without the trailing comma, or a field that is not a number, are rejected
        // just like null or plain markup.
        for (String page : new String[]{null, "", "<html>Busy, try later</html>", "1,1,5,100,3,128",
                "1,1,five,100,3,128,Song"}) {
            assertSame(TrackInfo.empty(), TrackInfo.parse(page));
        }
    }

    @Test
    public void taskReadsStatusPageOfStreamsHostAndPort() throws Exception {
        try (LocalServer server = new LocalServer(0)) {
            server.answer("/7.html", 200, "text/html", "<body>2,1,3,10,2,96,Tune</body>".getBytes());
            // The path and its ;stream.mp3 suffix are dropped; only host and port decide where
            // /7.html is read.
            TrackInfo info = new TrackInfoTask(null).doInBackground(server.url("/stream;stream.mp3"));
            assertEquals(96, info.bitrate);
            assertEquals("Tune", info.getCurrentSong());
        }
    }

    @Test
    public void serverWithoutStatusPageOrAnswerGivesEmpty() throws Exception {
        String silent;
        try (LocalServer server = new LocalServer(0)) {
            // A non-200 answer is ignored even when its body is a valid status line.
            server.answer("/7.html", 404, "text/html", "1,1,5,100,3,128,Not found".getBytes());
            assertSame(TrackInfo.empty(), new TrackInfoTask(null).doInBackground(server.url("/stream")));
            silent = server.url("/stream");
        }
        // With the server closed the fetch fails and still returns empty rather than throwing.
        assertSame(TrackInfo.empty(), new TrackInfoTask(null).doInBackground(silent));
    }
}
