/*
 * Protobuf-lite message with flags, a description, an enabled flag and a list of MetricsFields
 * entries. A shared default instance is registered when the class loads, and dynamicMethod hands
 * the base class message info, instances, builders and that default.
 */
package unnamed;

public final class Metrics extends GeneratedMessageLite implements WritableBase {
    private static final Metrics DEFAULT_INSTANCE = new Metrics();
    private int flags;
    private String description = "";
    private boolean enabled;
    private ProtoList<MetricsFields> entries;

    static {
        // Runs after the field initializer above, so the instance being registered already exists.
        GeneratedMessageLite.registerDefaultInstance(Metrics.class, DEFAULT_INSTANCE);
    }

    public Metrics() {
        this.entries = emptyProtobufList();
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public final Object dynamicMethod(int method, Object arg0, Object arg1) {
        switch(method){
            case 1:
                return (byte)1;
            case 3:
                Object[] objects = new Object[]{"", "", "", MetricsFields.class, ""};
                return newMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 4:
                return new Metrics();
            case 5:
                return new MetricsBuilder(null);
            case 6:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static Metrics getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
