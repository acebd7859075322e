package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives a new int on each call, for notification ids and PendingIntent request codes.
 */
public class IdGenerator {
    private static final AtomicInteger last = new AtomicInteger(1000);

    public static int next() {
        return last.incrementAndGet();
    }
}
