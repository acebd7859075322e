package unnamed;

/**
 * Sets the image loader's options before it is built.
 */
public interface ImageLoaderModule {
    void applyOptions(ImageLoaderBuilder builder);
}
