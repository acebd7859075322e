package unnamed;

import android.content.res.AssetFileDescriptor;

/**
 * SKELETON: completed with the track info issue.
 */
public class LocalTrackInfoTask extends TrackTask<AssetFileDescriptor> {
    public LocalTrackInfoTask(Listener listener) {
        super(listener);
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... files) {
        return TrackInfo.empty();
    }
}
