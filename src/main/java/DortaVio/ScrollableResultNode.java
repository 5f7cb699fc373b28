package DortaVio;

/**
 * A query that says whether its result may be scrolled.
 */
public interface ScrollableResultNode {

	boolean isScrollable();
}
