package DortaVio;

/**
 * Tells whether two table references stand for the same table.
 */
public interface PairMatcher {

	boolean matches(TableRef2 left, TableRef2 right);
}
