package unnamed

import android.util.SparseIntArray

/**
 * Returns `true` if the specified [key] is a key in the collection.
 */
operator fun SparseIntArray.contains(key: Int): Boolean {
    // indexOfKey returns a negative value when the key is absent, so zero or above means present.
    return this.indexOfKey(key) >= 0
}

/**
 * Returns `true` if the specified [key] is a key in the collection.
 */
fun SparseIntArray.containsKey(key: Int): Boolean {
    return this.indexOfKey(key) >= 0
}

/**
 * Returns `true` if the specified [value] is a value in the collection.
 */
fun SparseIntArray.containsValue(value: Int): Boolean {
    // indexOfValue scans linearly, so this costs time proportional to size.
    return this.indexOfValue(value) >= 0
}

/**
 * Performs the given [action] on each entry.
 */
inline fun SparseIntArray.forEach(action: (key: Int, value: Int) -> Unit): Unit {
    // Adding or removing entries inside action shifts indices and can skip or repeat entries.
    for (index in 0 until this.size()) {
        action(this.keyAt(index), this.valueAt(index))
    }
}

/**
 * Returns the value for the given [key], or [defaultValue] if the [key] is not present in the collection.
 */
fun SparseIntArray.getOrDefault(key: Int, defaultValue: Int): Int {
    // A stored value equal to defaultValue cannot be told apart from a missing key.
    return this.get(key, defaultValue)
}

/**
 * Returns the value for the given [key]
 * or the result of [defaultValue] function if the [key] is not present in the collection.
 */
inline fun SparseIntArray.getOrElse(key: Int, defaultValue: () -> Int): Int {
    val index = this.indexOfKey(key)
    // defaultValue runs only when the key is absent.
    return if (index >= 0) this.valueAt(index) else defaultValue()
}

/**
 * Returns the number of key/value pairs in the collection.
 */
val SparseIntArray.size: Int get() = this.size()

/**
 * Returns `true` if the collection is empty (contains no elements), `false` otherwise.
 */
fun SparseIntArray.isEmpty(): Boolean {
    return this.size() == 0
}

/**
 * Returns `true` if the collection is not empty.
 */
fun SparseIntArray.isNotEmpty(): Boolean {
    return this.size() != 0
}

/**
 * Returns an [IntIterator] over all keys in this collection.
 */
fun SparseIntArray.keyIterator(): IntIterator {
    return object : IntIterator() {
        var index = 0
        override fun hasNext(): Boolean {
            // Size is re-read on every call, so changes during iteration alter how many keys are
            // returned.
            return index < this@keyIterator.size
        }

        override fun nextInt(): Int {
            return this@keyIterator.keyAt(index++)
        }
    }
}

/**
 * Returns a new [SparseIntArray] containing all key-value pairs from the original collection and the given [other].
 */
operator fun SparseIntArray.plus(other: SparseIntArray): SparseIntArray {
    // The size sum is only an initial capacity. The other array is put second, so its values win
    // on shared keys: {1→10} + {1→20, 2→5} gives {1→20, 2→5}.
    val newSparseIntArray = SparseIntArray(size + other.size)
    return newSparseIntArray.apply { putAll(this@plus); putAll(other); }
}

/**
 * Puts all the elements of the given [other] into this [SparseIntArray] with the key and the value.
 */
fun SparseIntArray.putAll(other: SparseIntArray): Unit {
    for (index in 0 until other.size) {
        put(other.keyAt(index), other.valueAt(index))
    }
}

/**
 * Removes the entry for the specified key only if it is mapped to the specified value and returns `true`,
 * or does nothing and returns `false` if the specified key is not mapped to the specified value.
 *
 * @param key key with which the specified value is expected to be associated.
 * @param value expected value to remove.
 */
fun SparseIntArray.remove(key: Int, value: Int): Boolean {
    val index = this.indexOfKey(key)
    // With key 3 mapped to 7, remove(3, 8) leaves the entry and returns false.
    return if (index >= 0 && value == this.valueAt(index)) {
        this.removeAt(index)
        true
    } else false
}

/**
 * Associates the specified [value] with the specified [key] in the collection.
 */
operator fun SparseIntArray.set(key: Int, value: Int): Unit {
    this.put(key, value)
}

/**
 * Returns an [IntIterator] over all values in this collection.
 */
fun SparseIntArray.valueIterator(): IntIterator {
    return object : IntIterator() {
        var index = 0
        override fun hasNext(): Boolean {
            return index < this@valueIterator.size
        }

        override fun nextInt(): Int {
            return this@valueIterator.valueAt(index++)
        }
    }
}
