// Stands in for DSBridge-Android's CompletionHandler (wendu.dsbridge, not served): the handle an
// asynchronous JavaScript-callable method gets to answer the page later. Only what the app calls.
package wendu.dsbridge;

/**
 * Unlike DSBridge's CompletionHandler, this stub has no setProgressData.
 */
public interface CompletionHandler<T> {
    /** Answers the page's call with retValue. */
    void complete(T retValue);

    /** Ends the page's call with no value. */
    default void complete() {
        complete(null);
    }
}
