/*
 * Process-wide static holder of the pick mode: setPickMode writes it, getLogisticType returns it
 * unchanged, and isEnabled tests for mode 1.
 */
package unnamed;

/**
 * How the user gets the order, as chosen on the main screen: 0 not chosen yet, 1 picked up at a
 * community pick point, 2 the default. Requests send it as logisticType.
 */
public class LogisticsConfig {

    /**
     * Starts at 0 in every new process, since the shown code never saves it.
     */
    private static int pickMode;

    public static void setPickMode(int mode) {
        pickMode = mode;
    }

    public static int getLogisticType() {
        return pickMode;
    }

    /** True when the order is picked up at a community pick point (mode 1): pick points are offered. */
    public static boolean isEnabled() {
        return pickMode == 1;
    }
}
