package unnamed;

/**
 * SKELETON: completed with the track info issue.
 */
public class ContentLoader {
    public interface Listener {
        void onStatus(String text, int status);

        void onLoaded(LoadedContent content);
    }
}
