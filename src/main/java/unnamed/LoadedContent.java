package unnamed;

/**
 * A page that a ContentLoader fetched. SKELETON: completed with the track info issue.
 */
public class LoadedContent {
    public String text = "";
}
