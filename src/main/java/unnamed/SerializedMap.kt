/*
 * Writes a map through Java serialization as a zero flag byte, an entry count, then alternating
 * keys and values; reading checks both headers, rebuilds the map, and readResolve returns that map
 * in place of the wrapper.
 */
package unnamed

import java.io.Externalizable
import java.io.IOException
import java.io.InvalidObjectException
import java.io.ObjectInput
import java.io.ObjectOutput

class SerializedMap : Externalizable {
    private var map: Map<*, *>

    constructor(map: Map<*, *>) {
        this.map = map
    }

    /**
     * Externalizable needs this public no-argument constructor; readExternal then replaces the
     * empty map.
     */
    constructor() : this(emptyMap<Any, Any>())

    private fun readResolve(): Any? {
        return map
    }

    @Throws(ClassNotFoundException::class, IOException::class)
    override fun readExternal(input: ObjectInput) {
        val flags = input.readByte()
        if (flags != 0.toByte()) {
            throw InvalidObjectException("Unsupported flags value: $flags")
        }
        val size = input.readInt()
        if (size < 0) {
            throw InvalidObjectException("Illegal size value: $size.")
        }

        // Duplicate keys keep the last value read, so the result may hold fewer than size entries.
        this.map = buildMap<Any?, Any?>(size) {
            for (i in 0 until size) {
                put(input.readObject(), input.readObject())
            }
        }
    }

    @Throws(IOException::class)
    override fun writeExternal(output: ObjectOutput) {
        output.writeByte(0)
        output.writeInt(map.size)
        for (entry in map.entries) {
            output.writeObject(entry.key)
            output.writeObject(entry.value)
        }
    }

    companion object {
        private const val serialVersionUID = 0L
    }
}
