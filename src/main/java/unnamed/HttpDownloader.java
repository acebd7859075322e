package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * SKELETON: completed with the cache issue.
 */
public class HttpDownloader {
    public interface ProgressListener {
        int getProgressInterval();

        void setTotalBytes(long totalBytes);

        /**
         * Returns true to stop the download.
         */
        boolean onProgress(long progressBytes);
    }

    public static void download(String uri, File file, String accept, Collection<String> unacceptableMimeTypes,
                                ProgressListener listener) throws IOException {
        throw new IOException("not yet");
    }
}
