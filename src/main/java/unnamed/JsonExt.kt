package unnamed

/** The server's service of type T. */
inline fun <reified T> api(): T = ApiClient.getInstance().create(T::class.java)

/** This JSON text read as a T. */
inline fun <reified T> String.fromJson(): T = JsonUtils.fromJson(this, T::class.java)

/** This object as JSON text. */
fun Any.toJson(): String = JsonUtils.DEFAULT.toJson(this)
