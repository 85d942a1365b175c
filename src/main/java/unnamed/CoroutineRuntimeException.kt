/*
 * Internal RuntimeException whose four constructors pass message and cause unchanged to the
 * superclass.
 */
package unnamed

@SinceKotlin("1.4")
@PublishedApi
internal class CoroutineRuntimeException : RuntimeException {
    public constructor() : super()
    public constructor(message: String?) : super(message)
    public constructor(message: String?, cause: Throwable?) : super(message, cause)
    public constructor(cause: Throwable?) : super(cause)
}
