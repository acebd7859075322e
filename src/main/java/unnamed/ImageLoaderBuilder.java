package unnamed;

/**
 * The image loader's options, set by an ImageLoaderModule.
 */
public class ImageLoaderBuilder {
    public DecodeMode decodeMode = DecodeMode.PREFER_RGB_565;
}
