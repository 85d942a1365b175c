package unnamed

// Shared instances, exposed to Java through static getters.
object k41 {

    @JvmStatic
    val e: qq0 = pq0.a()

    /**
     * Re-read on each access; the others are fixed at first load.
     */
    @JvmStatic
    val g: v23
        get() = w23.b

    @JvmStatic
    val h: qq0 = cg6.b

    @JvmStatic
    val f: qq0 = a01.i.V1()
}
