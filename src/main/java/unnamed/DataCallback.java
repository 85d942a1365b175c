/*
 * One implementation can serve several requests at once, telling their answers apart by
 * requestTag.
 */
package unnamed;

/**
 * Receives a presenter's answers as raw JSON text, with the tag the request was sent under.
 */
public interface DataCallback {
    void onRequestSuccess(String s, String requestTag);

    /**
     * s is the failure's message.
     */
    void onRequestFailed(String s, String requestTag);
}
