package unnamed

/**
 * Function interface
 * @param A the first argument type
 * @param B the second argument type
 * @param C the third argument type
 * @param D the fourth argument type
 * @param E the fifth argument type
 * @param F the sixth argument type
 * @param G the seventh argument type
 * @param H the eighth argument type
 * @param I the ninth argument type
 * @param J the tenth argument type
 * @param K the eleventh argument type
 * @param R the return type
 */
public interface Function11<in A, in B, in C, in D, in E, in F, in G, in H, in I, in J, in K, R> : Function<R> {
    /**
     * Every argument type is 'in', so an implementation that accepts wider argument types can be
     * used where narrower ones are declared.
     */
    public operator fun invoke(a: A, b: B, c: C, d: D, e: E, f: F, g: G, h: H, i: I, j: J, k: K): R
}
