package unnamed;

/**
 * A track's tags.
 */
public class TrackMetadata {
    public String artist = "";
    public String album = "";
    public String year = "";
}
