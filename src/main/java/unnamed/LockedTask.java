/*
 * Takes the lock returned by w for the manager, calls C with the manager while holding it, and
 * unlocks in a finally block so an exception from C cannot leave the lock held.
 */
package unnamed;

/**
 * Runs the manager's pending work while holding its lock.
 */
public final class LockedTask implements Runnable {
    public final com.google.android.gms.common.api.internal.l manager;

    @Override
    public final void run() {
        com.google.android.gms.common.api.internal.l.w(manager).lock();
        try {
            com.google.android.gms.common.api.internal.l.C(manager);
        } finally {
            com.google.android.gms.common.api.internal.l.w(manager).unlock();
        }
    }

    public LockedTask(com.google.android.gms.common.api.internal.l manager) {
        this.manager = manager;
    }
}
