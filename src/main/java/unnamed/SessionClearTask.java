/*
 * Removes the session entry stored under the given timestamp, then marks the holder as having no
 * pending clear task.
 */
package unnamed;

public final class SessionClearTask implements Runnable {
    public final SessionHolder host;
    public final long timestampMillis;

    public SessionClearTask(SessionHolder host, long timestampMillis) {
        this.host = host;
        this.timestampMillis = timestampMillis;
    }

    @Override
    public final void run() {
        host.session.store().remove(timestampMillis);
        // Cleared after the removal, so a pendingTask that is not null means a clear has been
        // scheduled but has not run yet.
        host.pendingTask = null;
    }

}
