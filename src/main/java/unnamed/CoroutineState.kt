/*
 * Three states a coroutine step can report: suspended, undecided, resumed.
 */
package unnamed

@SinceVersion(version = "1.3")
@ApiMarker
public enum class CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
