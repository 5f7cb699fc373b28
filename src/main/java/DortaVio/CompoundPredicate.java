package DortaVio;

/**
 * A predicate that wraps another (for example a predicate in parentheses):
 * its operand is what is applied.
 */
public interface CompoundPredicate {
}
