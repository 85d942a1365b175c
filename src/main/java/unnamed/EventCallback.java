/*
 * Single-method callback receiving an Event through onEvent.
 */
package unnamed;

public interface EventCallback {
    void onEvent(Event event);
}
