/*
 * Extension helpers over Kotlin's Result. Each one checks exceptionOrNull, isFailure or isSuccess
 * first and only then casts getOrNull to T. The Catching variants and runCatching turn a Throwable
 * from the lambda into a failed Result through createFailure, while the other helpers let it
 * propagate.
 */
package unnamed

/**
 * Wraps [exception] into a failed result.
 */
@PublishedApi
@SinceKotlin("1.3")
internal fun <T> createFailure(exception: Throwable): Result<T> =
    Result.failure(exception)

@SinceKotlin("1.3")
@Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
public inline fun <R, T> Result<T>.fold(
    onSuccess: (value: T) -> R,
    onFailure: (exception: Throwable) -> R
): R {
    val exception = exceptionOrNull()
    // The branch follows the exception, not getOrNull, because a success may hold null when T is
    // nullable.
    return if (exception == null) onSuccess(getOrNull() as T) else onFailure(exception)
}

@SinceKotlin("1.3")
@Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
public inline fun <R, T : R> Result<T>.getOrDefault(defaultValue: R): R {
    // For example, a failed Result<Int> with defaultValue 0 returns 0, and a success holding 5
    // returns 5.
    if (isFailure) return defaultValue
    return getOrNull() as T
}

@SinceKotlin("1.3")
@Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
public inline fun <R, T : R> Result<T>.recoverOrElse(onFailure: (exception: Throwable) -> R): R {
    val exception = exceptionOrNull()
    return if (exception != null) onFailure(exception) else getOrNull() as T
}

@SinceKotlin("1.3")
@Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
public inline fun <T> Result<T>.getOrThrow(): T {
    throwOnFailure()
    // Reached only for successes, since throwOnFailure has already rethrown any stored exception.
    return getOrNull() as T
}

@SinceKotlin("1.3")
@Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
public inline fun <R, T> Result<T>.map(transform: (value: T) -> R): Result<R> {
    val exception = exceptionOrNull()
    // A failure is rebuilt with the same exception under type R, and transform is not called.
    return if (exception == null) Result.success(transform(getOrNull() as T)) else Result.failure(exception)
}

@SinceKotlin("1.3")
@Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
public inline fun <R, T> Result<T>.mapCatching(transform: (value: T) -> R): Result<R> {
    val exception = exceptionOrNull()
    return if (exception == null) {
        try {
            Result.success(transform(getOrNull() as T))
        } catch (e: Throwable) {
            // Any Throwable from transform becomes a failed Result instead of escaping.
            createFailure(e)
        }
    } else {
        Result.failure(exception)
    }
}

@SinceKotlin("1.3")
@Suppress("NOTHING_TO_INLINE")
public inline fun <T> Result<T>.onFailure(action: (exception: Throwable) -> Unit): Result<T> {
    val exception = exceptionOrNull()
    if (exception != null) action(exception)
    return this
}

@SinceKotlin("1.3")
@Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
public inline fun <T> Result<T>.onSuccess(action: (value: T) -> Unit): Result<T> {
    if (isSuccess) action(getOrNull() as T)
    return this
}

@SinceKotlin("1.3")
@Suppress("NOTHING_TO_INLINE")
public inline fun <R, T : R> Result<T>.recover(transform: (exception: Throwable) -> R): Result<R> {
    // Returning this works because Result is covariant and T is a subtype of R.
    val exception = exceptionOrNull() ?: return this
    return Result.success(transform(exception))
}

@SinceKotlin("1.3")
@Suppress("NOTHING_TO_INLINE")
public inline fun <R, T : R> Result<T>.recoverCatching(transform: (exception: Throwable) -> R): Result<R> {
    val exception = exceptionOrNull() ?: return this
    return try {
        Result.success(transform(exception))
    } catch (e: Throwable) {
        createFailure(e)
    }
}

@SinceKotlin("1.3")
@Suppress("NOTHING_TO_INLINE")
public inline fun <R> runCatching(block: () -> R): Result<R> {
    return try {
        Result.success(block())
    } catch (e: Throwable) {
        // Every Throwable is caught, Errors and CancellationException included.
        createFailure(e)
    }
}

@SinceKotlin("1.3")
@Suppress("NOTHING_TO_INLINE")
public inline fun <T, R> T.runCatchingOn(block: T.() -> R): Result<R> =
    runCatching { block() }

/**
 * Throws the wrapped exception if this result is a failure.
 */
@PublishedApi
@SinceKotlin("1.3")
internal fun Result<*>.throwOnFailure() {
    // Rethrows the stored exception object itself, not a wrapper.
    exceptionOrNull()?.let { throw it }
}
