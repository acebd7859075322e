package unnamed;

/**
 * How tracks are played: streamed from their address (or the cache).
 */
public enum PlayerMode {
    STREAM
}
