package unnamed;

/**
 * SKELETON: completed with the track info issue.
 */
public class TrackInfoTask extends TrackTask<String> {
    public TrackInfoTask(Listener listener) {
        super(listener);
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        return TrackInfo.empty();
    }
}
