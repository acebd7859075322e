package unnamed;

/**
 * The bitmap format that the image loader decodes to.
 */
public enum DecodeMode {
    PREFER_RGB_565, PREFER_ARGB_8888
}
