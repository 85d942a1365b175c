/*
 * Singleton one-argument function that maps any CharSequence to its String via toString.
 */
package unnamed

import kotlin.jvm.internal.Lambda as LambdaBase
import kotlin.Function1 as Invoker1

object ToStringMapperE : LambdaBase<String>(1), Invoker1<CharSequence, String> {
    override fun invoke(it: CharSequence): String {
        return it.toString()
    }
}
