package unnamed

/**
 * Converts this value to a [Pair] where this value is the first component and [that] is the second.
 * 这个新的拓展方法的用法就类似 key to value
 */
public inline infix fun <A, B> A.pairOf(that: B): Pair<A, B> = Pair(this, that)

/**
 * Both components must share a supertype T. The result always has two elements.
 */
public inline fun <T> Pair<out T, out T>.pairToList(): List<T> = listOf(first, second)

/**
 * Always three elements, in first, second, third order.
 */
public inline fun <T> Triple<out T, out T, out T>.tripleToList(): List<T> = listOf(first, second, third)
