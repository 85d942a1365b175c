package unnamed

/**
 * A subclass of [StateDelegates] *without* an additional member that is *not* from `Any`.
 */
internal class StateDelegatesImpl : StateDelegates()
