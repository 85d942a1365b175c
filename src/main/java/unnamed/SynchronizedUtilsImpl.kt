package unnamed

/**
 * A subclass of [SynchronizedUtils] *without* an additional member that is *not* from `Any`.
 */
internal class SynchronizedUtilsImpl : SynchronizedUtils()
