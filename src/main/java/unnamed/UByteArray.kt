package unnamed

import java.util.NoSuchElementException

/**
 * An unsigned array of bytes.
 */
@ExperimentalUnsignedTypes
@SinceKotlin("1.3")
public inline class UByteArray
/**
 * Bytes are stored signed and reinterpreted on access. For example, stored -1 reads as 255u.
 */
@PublishedApi
internal constructor(@PublishedApi internal val storage: ByteArray) : Collection<UByte> {

    /** Creates an array of [size] zero elements. */
    public constructor(size: Int) : this(ByteArray(size))

    public operator fun get(index: Int): UByte = storage[index].toUByte()

    public operator fun set(index: Int, value: UByte) {
        // Only the bit pattern is kept, so 200u is stored as -56.
        storage[index] = value.toByte()
    }

    override val size: Int 
        get() = storage.size

    /**
     * Checks if the specified element is contained in this array.
     */
    override fun contains(element: UByte): Boolean {
        // Matching by signed bit pattern is equivalent to matching by unsigned value.
        return storage.contains(element.toByte())
    }

    /**
     * Returns `true` if all elements of the specified collection are contained in this collection of unsigned bytes.
     */
    override fun containsAll(elements: Collection<@UnsafeVariance UByte>): Boolean {
        // An element that is not a UByte makes the result false. An empty collection gives true.
        return (elements as Collection<*>).all { it is UByte && storage.contains(it.toByte()) }
    }

    /**
     * Returns `true` if this collection contains no elements.
     */
    override fun isEmpty(): Boolean 
{
  return this.storage.size == 0
}

    /**
     * Returns an iterator over the elements of this array.
     */
    override fun iterator(): Iterator<UByte> 
{
  return ByteIterator(storage)
}

    /**
     * An iterator over a sequence of values of type `UByte`.
     */
    class ByteIterator(val array: ByteArray) : Iterator<UByte> {

        private var index = 0

        /**
         * Returns `true` if the iteration has more elements.
         */
        override operator fun hasNext() = index < array.size

        /**
         * Returns the next element in the iteration.
         */
        override operator fun next(): UByte {
            // Past the end, next throws without advancing, so index never exceeds array.size.
            if (index >= array.size) throw NoSuchElementException(index.toString())
            return array[index++].toUByte()
        }
    }
}
