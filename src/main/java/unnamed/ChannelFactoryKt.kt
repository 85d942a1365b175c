package unnamed

/**
 * Creates a channel whose implementation is picked by [capacity]: 0 (the default), -1,
 * [Int.MAX_VALUE], -2 (buffer of the default size) or any other value as the buffer size.
 */
public fun <E> create(
    capacity: Int = 0,
): x40<E> = when (capacity) {
    0 -> wv4()
    -1 -> rk0()
    // Matched before else, so Int.MAX_VALUE never becomes a fixed buffer size.
    Int.MAX_VALUE -> xv2()
    -2 -> og(x40.c0.a())
    else -> og(capacity)
}
