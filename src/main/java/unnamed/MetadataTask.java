package unnamed;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a remote file's metadata. TrackInfo holds only what a stream server tells, so a file
 * gives {@link TrackInfo#empty()}, and the dialog shows the item's own title and description.
 */
public class MetadataTask extends TrackTask<String> {
    public MetadataTask(Listener listener) {
        super(listener);
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uris[0], new HashMap<String, String>());
        } catch (RuntimeException e) {
            // The file could not be read; the dialog opens all the same.
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing is left to free.
            }
        }
        return TrackInfo.empty();
    }
}
