package unnamed;

/**
 * The page loader that the older track-info steps (Audio242095_TrackInfoPageListener) listened
 * to; only its Listener is still named by the code.
 */
public class ContentLoader {
    public interface Listener {
        void onStatus(String text, int status);

        void onLoaded(LoadedContent content);
    }
}
