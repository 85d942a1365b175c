package unnamed

/**
 * The argument expression is still evaluated at the call site. Only the check is skipped.
 */
inline fun assertCondition(condition: Boolean) {
    // Disabled: the condition is not checked.
}

inline fun assertCondition(value: Boolean, lazyMessage: () -> Any) {
    // Disabled: neither the condition nor the message is evaluated.
}
