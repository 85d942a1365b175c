package unnamed

/**
 * Start options for coroutine builders.
 */
public enum class CoroutineStartMode {
    DEFAULT,

    /**
     * Lazy -- [invoke] does not start the coroutine.
     *
     * Lazy模式下[invoke]不会启动协程。
     */
    LAZY,

    @Experimental
    ATOMIC,

    @Experimental
    UNDISPATCHED;

    /**
     * Starts the corresponding block as a coroutine with this coroutine start strategy.
     *
     * * [DEFAULT] uses [CoroutineUtils.createCoroutineSafely].
     * * [LAZY] does nothing.
     * * [ATOMIC] uses [startCoroutine].
     * * [UNDISPATCHED] uses [startCoroutineUndispatched].
     */
    @InternalCoroutinesApi
    public operator fun <T> invoke(block: Invoker1<CoroutineContinuation<T>, *>, completion: CoroutineContinuation<T>): Unit =
            when (this) {
                DEFAULT -> CoroutineUtils.createCoroutineSafely(block, completion)
                ATOMIC -> block.startCoroutine(completion)
                UNDISPATCHED -> block.startCoroutineUndispatched(completion)
                LAZY -> Unit
            }

    /**
     * Starts the corresponding block with receiver as a coroutine with this coroutine start strategy.
     *
     * * [DEFAULT] uses [CoroutineUtils.createCoroutineWithReceiver].
     * * [LAZY] does nothing.
     * * [ATOMIC] uses [startCoroutine].
     * * [UNDISPATCHED] uses [startCoroutineUndispatched].
     */
    @InternalCoroutinesApi
    public operator fun <R, T> invoke(block: Callback2<R, CoroutineContinuation<T>, *>, receiver: R, completion: CoroutineContinuation<T>): Unit =
            when (this) {
                DEFAULT -> CoroutineUtils.createCoroutineWithReceiver(block, receiver, completion)
                ATOMIC -> block.startCoroutine(receiver, completion)
                UNDISPATCHED -> block.startCoroutineUndispatched(receiver, completion)
                LAZY -> Unit
            }

    /**
     * Returns `true` when this coroutine start strategy is [LAZY].
     *
     * * [DEFAULT] returns `false`.
     * * [LAZY] returns `true`.
     * * [ATOMIC] returns `false`.
     * * [UNDISPATCHED] returns `false`.
     */
    @InternalCoroutinesApi
    public val isLazy: Boolean get() = this == LAZY
}
