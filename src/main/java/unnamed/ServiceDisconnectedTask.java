/*
 * A Runnable that reports a lost connection by calling fail on the stored handler with code 2 and
 * a fixed message.
 */
package unnamed;

public final class ServiceDisconnectedTask implements Runnable {
    public final ConnectionHandler logger;

    @Override
    public final void run() {
        this.logger.fail(2, "Service disconnected");
    }

    public ServiceDisconnectedTask(ConnectionHandler logger) {
        this.logger = logger;
    }
}
