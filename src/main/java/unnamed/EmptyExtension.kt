package unnamed

/** Extension that adds nothing. */
class EmptyExtension : Extension()
