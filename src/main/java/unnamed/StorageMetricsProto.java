/*
 * Holds one empty instance, made when the class loads, which getDefaultInstance returns on every
 * call.
 */
package unnamed;

/** Storage metrics of a StorageConfig; the default instance stands for "not reported". */
public final class StorageMetricsProto {

    private static final StorageMetricsProto DEFAULT_INSTANCE = new StorageMetricsProto();

    public static StorageMetricsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
