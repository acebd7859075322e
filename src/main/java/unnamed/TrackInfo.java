package unnamed;

/**
 * What a stream server's status page tells of the stream. SKELETON: completed with the track
 * info issue.
 */
public class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfo();

    public int streamStatus;
    public int currentListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int bitrate;
    String currentSong = "";

    /**
     * SKELETON: parses a status line; completed with the track info issue.
     */
    public static TrackInfo parse(String statusLine) {
        return EMPTY;
    }

    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getCurrentSong() {
        return currentSong;
    }
}
