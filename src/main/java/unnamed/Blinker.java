package unnamed;

import android.os.Handler;

/**
 * Runs a task again and again, every interval milliseconds, while running is set.
 */
public class Blinker {
    public final Handler handler = new Handler();
    public int interval = 500;
    public boolean running;
    public final Runnable task;

    public Blinker(final Runnable runnable) {
        task = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    runnable.run();
                    handler.postDelayed(this, interval);
                }
            }
        };
    }
}
