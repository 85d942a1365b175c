/*
 * Fills a seven-slot int table once, at class load, after calling MessageOperation.allValues().
 * Each slot index gets a distinct case number from 1 to 7, and the table is never written after
 * the static initializer.
 */
package unnamed;

/**
 * Maps enum ordinals to switch case indices.
 */
public final class OrdinalMap {
    public static final int[] ordinalMap;

    static {
        MessageOperation.allValues();
        // Size seven covers slot indexes 0 to 6, and every slot is assigned below.
        ordinalMap = new int[7];
        try {
            ordinalMap[3] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[4] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[5] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[6] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[0] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[1] = 7;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
