package unnamed;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads an asset's metadata from its descriptor, which this task closes. Like MetadataTask it
 * gives {@link TrackInfo#empty()}: TrackInfo holds only what a stream server tells.
 */
public class LocalTrackInfoTask extends TrackTask<AssetFileDescriptor> {
    public LocalTrackInfoTask(Listener listener) {
        super(listener);
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... files) {
        AssetFileDescriptor file = files[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        } catch (RuntimeException e) {
            // The asset could not be read; the dialog opens all the same.
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing is left to free.
            }
            try {
                file.close();
            } catch (IOException e) {
                // Nothing is left to free.
            }
        }
        return TrackInfo.empty();
    }
}
