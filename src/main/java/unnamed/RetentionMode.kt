package unnamed

/**
 * Retention mode enumeration.
 */
enum class RetentionMode {
    /**
     * Declaration order sets ordinal and compareTo, so reordering changes comparisons.
     */
    SOURCE, BINARY, RUNTIME;
}
