/*
 * DoubleArray buffer of the given size, built on fj4. h appends values and j copies them out
 * through g.
 */
package unnamed

class e61(size: Int) : fj4<DoubleArray>(size) {
    private val d: DoubleArray = DoubleArray(size)

    public override fun DoubleArray.c(): Int {
        return this.size
    }

    /**
     * h reads the position from b, advances it with e, then stores the value; writing past the
     * array size throws.
     */
    fun h(value: Double) {
        val position = b()
        e(position + 1)
        d[position] = value
    }

    /**
     * j gives g the backing array together with a new array of length f().
     */
    fun j(): DoubleArray {
        return g(d, DoubleArray(f()))
    }
}
