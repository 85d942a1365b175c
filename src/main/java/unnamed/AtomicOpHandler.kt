package unnamed

/**
 * prepare returns a failure value, and perform then receives that value.
 */
internal abstract class AtomicOpHandler {
    /**
     * Cas-descriptor
     * @suppress
     */
    public lateinit var atomicOp: Consensus<*>

    /**
     * Returns failure prepare result.
     *
     * @suppress
     */
    public abstract fun prepare(op: Consensus<*>): Any?

    /**
     * Perform action with failure prepare result.
     *
     * @suppress
     */
    public abstract fun perform(op: Consensus<*>, failure: Any?)
}
