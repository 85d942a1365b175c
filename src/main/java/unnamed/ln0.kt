/*
 * Interface over T with two members: d giving an nq0, and p taking any result.
 */
package unnamed

@am5(version = "1.3")
public interface ln0<T> {
    public fun d(): nq0

    public fun p(result: Any)
}
