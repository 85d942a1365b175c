/*
 * Adapts a RemoteEndpoint to TaskScheduler, passing the result of its obtainRequest to the
 * BaseStub constructor and keeping the endpoint in source.
 */
package unnamed;

public class SourceWrapper extends BaseStub implements TaskScheduler {

    public final RemoteEndpoint source;

    public SourceWrapper(RemoteEndpoint source) {
        super(source.obtainRequest());
        Preconditions.checkNotNull(source);
        this.source = source;
    }
}
