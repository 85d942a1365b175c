package unnamed

/**
 * RuntimeException that wraps a cause with a message.
 */
class WrappedRuntimeException(message: String, cause: Throwable) : RuntimeException(message, cause)
