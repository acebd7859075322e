/*
 * Declares a single callback that receives a TrackMetadata object with artist, album and year
 * tags.
 */
package unnamed;

public interface TrackMetadataListener {
    void onTrackMetadata(TrackMetadata metadata);
}
