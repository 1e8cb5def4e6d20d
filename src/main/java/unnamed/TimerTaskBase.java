/*
 * Adapts TimerTask so that a subclass implements onUpdateTimer, which is called on every run the
 * Timer schedules.
 */
package unnamed;

import java.util.TimerTask;

/**
 * A java.util.TimerTask whose every run is handed to onUpdateTimer.
 */
public abstract class TimerTaskBase extends TimerTask {
    @Override
    public void run() {
        onUpdateTimer();
    }

    public abstract void onUpdateTimer();
}
