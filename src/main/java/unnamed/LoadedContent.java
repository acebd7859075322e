package unnamed;

/**
 * A page that a ContentLoader fetched.
 */
public class LoadedContent {
    public String text = "";
}
