package unnamed;

import android.os.AsyncTask;

/**
 * Fetches a track's information in the background and hands it to the listener.
 */
public abstract class TrackTask<P> extends AsyncTask<P, Void, TrackInfo> {
    public interface Listener {
        void onTrackInfo(TrackInfo info);
    }

    private final Listener listener;

    protected TrackTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        if (listener != null) {
            listener.onTrackInfo(info);
        }
    }
}
