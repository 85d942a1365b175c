package unnamed

// Accepts the value and deliberately does nothing with it.
fun noOpStringHandler(s: String?) {

}
