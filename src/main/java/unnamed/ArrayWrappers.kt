package unnamed

import kotlin.jvm.internal.iterator as BooleanArrayIterator
import kotlin.jvm.internal.iterator as IntArrayIterator
import kotlin.jvm.internal.iterator as LongArrayIterator
import kotlin.jvm.internal.iterator as ShortArrayIterator

/**
 * Returns a [BooleanIterator] to iterate over the elements of the boolean array.
 */
public fun asBooleanList(array: BooleanArray): BooleanIterator = BooleanArrayIterator(array)


/**
 * Returns a [ByteIterator] to iterate over the elements of the byte array.
 */
public fun asByteList(array: ByteArray): ByteIterator = ByteArrayIterator(array)

/**
 * Returns a [CharIterator] to iterate over the elements of the char array.
 */
public fun asCharList(array: CharArray): CharIterator = CharArrayIterator(array)


/**
 * Returns a [DoubleIterator] to iterate over the elements of the double array.
 */
public fun asDoubleList(array: DoubleArray): DoubleIterator = DoubleArrayIterator(array)


/**
 * Returns a [FloatIterator] to iterate over the elements of the float array.
 */
public fun asFloatList(array: FloatArray): FloatIterator = FloatArrayIterator(array)


/**
 * Returns a [IntIterator] to iterate over the elements of the int array.
 */
public fun asIntList(array: IntArray): IntIterator = IntArrayIterator(array)


/**
 * Returns a [LongIterator] to iterate over the elements of the long array.
 */
public fun asLongList(array: LongArray): LongIterator = LongArrayIterator(array)


/**
 * Returns a [ShortIterator] to iterate over the elements of the short array.
 */
public fun asShortList(array: ShortArray): ShortIterator = ShortArrayIterator(array)
