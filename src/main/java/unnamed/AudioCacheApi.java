package unnamed;

import com.mivorio.dev679836.app722924.CacheItem;

/**
 * What the audio cache tells its listeners.
 */
public interface AudioCacheApi {
    interface StatusListener {
        void onStatusChanged(String fromUri, CacheItem.Status newStatus);
    }
}
