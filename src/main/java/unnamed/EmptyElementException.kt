/*
 * A NoSuchElementException that carries only the given message, possibly null.
 */
package unnamed

import java.util.NoSuchElementException

class EmptyElementException(message: String?) : NoSuchElementException(message) {
}
