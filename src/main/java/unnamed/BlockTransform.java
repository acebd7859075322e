package unnamed;

/**
 * One step of a block transformation, from an input block to an output block.
 */
interface BlockTransform {
    void transform(byte[] input, byte[] output);
}
