package unnamed;

import com.google.firebase.encoders.annotations.Encodable;

public final class StorageConfig {

    public static final StorageConfig DEFAULT = newBuilder().build();
    public final StorageMetricsProto storageMetrics;

    public StorageConfig(StorageMetricsProto storageMetrics) {
        this.storageMetrics = storageMetrics;
    }

    /** Returns an unmodifiable StorageConfig with all fields unset. */
    public static StorageConfig getDefault() {
        return DEFAULT;
    }

    /** Creates a new instance of the message builder with all fields initialized to their defaults. */
    public static Builder newBuilder() {
        return new Builder();
    }

    @Encodable.Ignore
    public StorageMetricsProto getStorageMetricsOrDefault() {
        return storageMetrics == null ? StorageMetricsProto.getDefaultInstance() : storageMetrics;
    }

    @FieldNumber(tag = 1)
    @Encodable.Field(name = "storageMetrics")
    public StorageMetricsProto getStorageMetrics() {
        return storageMetrics;
    }

    /** A builder for creating immutable StorageConfig instances. */
    public static final class Builder {

        public StorageMetricsProto storageMetrics = null;

        /** Returns a new StorageConfig that is initialized with the values of the current builder. */
        public StorageConfig build() {
            return new StorageConfig(storageMetrics);
        }

        public Builder setStorageMetrics(StorageMetricsProto storageMetrics) {
            this.storageMetrics = storageMetrics;
            return this;
        }
    }
}
