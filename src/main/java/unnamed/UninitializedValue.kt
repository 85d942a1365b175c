package unnamed

/** Marks a [LazyValue] whose initializer has not run yet (a value no initializer returns). */
internal object UninitializedValue
