package unnamed

/** Holds no value; the counterpart of Some. */
object None : Option<Nothing>()
