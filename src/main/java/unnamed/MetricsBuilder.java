/*
 * Builder for Metrics messages, seeded from the shared Metrics default instance.
 */
package unnamed;

public final class MetricsBuilder extends GeneratedMessageLiteBuilder implements WritableBase {
    public MetricsBuilder() {
        super(Metrics.getDefaultInstance());
    }

    public MetricsBuilder(ExtensionRegistry registry) {
        this();
    }
}
