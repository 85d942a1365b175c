/*
 * Passes its configuration and completer straight to BaseSubscriber and adds no behaviour of its
 * own.
 */
package unnamed;

public final class DefaultRequestSubscriber extends BaseSubscriber {

    public DefaultRequestSubscriber(ClientConfig heartBeatConfig, TaskCompleter taskCompleter) {
        super(heartBeatConfig, taskCompleter);
    }
}
