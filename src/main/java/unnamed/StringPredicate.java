package unnamed;

/** Describes a predicate when tested on a {@code String} yield a {@code boolean} */
public interface StringPredicate {
  /**
   * Returns true when the value satisfies this predicate.
   */
  boolean matches(String value);
}
