/*
 * A Runnable that defers a call to EventTracker.record, passing the tracker, tag and timestamp
 * captured at construction.
 */
package unnamed;

public final class ServiceCallTask implements Runnable {
    public final EventTracker target;
    public final String tag;
    public final long timestamp;

    @Override
    public final void run() {
        EventTracker.record(this.target, this.tag, this.timestamp);
    }

    public ServiceCallTask(EventTracker target, String tag, long timestamp) {
        this.target = target;
        this.tag = tag;
        this.timestamp = timestamp;
    }
}
