package unnamed;

/**
 * What a stream server's status page tells of the stream.
 */
public class TrackInfo {
    /** The one "nothing known" value; callers compare against it by identity. */
    private static final TrackInfo EMPTY = new TrackInfo();

    public int streamStatus;
    public int currentListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int bitrate;
    String currentSong = "";

    /**
     * Reads a SHOUTcast status page (/7.html), tags and all:
     * {@code current,status,peak,max,unique,bitrate,song}. The song is the rest of the line, so it
     * may hold commas. Anything else gives {@link #empty()}.
     */
    public static TrackInfo parse(String page) {
        if (page == null) {
            return EMPTY;
        }
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return EMPTY;
        }
        TrackInfo info = new TrackInfo();
        try {
            info.currentListeners = Integer.parseInt(fields[0].trim());
            info.streamStatus = Integer.parseInt(fields[1].trim());
            info.peakListeners = Integer.parseInt(fields[2].trim());
            info.maxListeners = Integer.parseInt(fields[3].trim());
            info.uniqueListeners = Integer.parseInt(fields[4].trim());
            info.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return EMPTY;
        }
        info.currentSong = fields[6].trim();
        return info;
    }

    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getCurrentSong() {
        return currentSong;
    }
}
