/*
 * Abstract base whose single method read returns a Long that subclasses supply.
 */
package unnamed

public abstract class TimeSource {

	public abstract fun read(): Long

}
