package unnamed;

/**
 * SKELETON: completed with the track info issue.
 */
public class MetadataTask extends TrackTask<String> {
    public MetadataTask(Listener listener) {
        super(listener);
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        return TrackInfo.empty();
    }
}
