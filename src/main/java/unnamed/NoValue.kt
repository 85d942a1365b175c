package unnamed

/** The empty Option; also the marker for "no value yet". */
object NoValue : Option<Nothing>()
