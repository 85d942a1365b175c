/*
 * Declares one abstract method, apply12, mapping twelve independently typed arguments to a result
 * of type R.
 */
package unnamed

/**
 * A function that takes 12 arguments.
 */
public interface TwelveArgFunction<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, P11, P12, R> : Function<R> {
    public fun apply12(arg1: P1, arg2: P2, arg3: P3, arg4: P4, arg5: P5, arg6: P6, arg7: P7, arg8: P8, arg9: P9, arg10: P10, arg11: P11, arg12: P12): R
}
