/*
 * Timer task that tells its session to evict expired entries on each run.
 */
package DortaVio;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
    private AbstractSession owner;

    public RefreshTask(AbstractSession session) {
        this.owner = session;
    }

    @Override
    public void run() {
        owner.evictExpired();
    }
}
