/*
 * Converts Int codes to Char, rejecting values outside 0..0xFFFF, and converts a Char back to its
 * code.
 */
package unnamed

fun toChar(code: Int): Char {
    if (code < 0 || code > 0xFFFF) throw IllegalArgumentException("Invalid Char code: $code")
    return code.toChar()
}

fun Char.toCode(): Int = this.code

// Intentionally does nothing.
fun checkChar(c: Char) {}
