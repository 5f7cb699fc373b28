package DortaVio;

/**
 * A filter in the engine's SQL that a query runs under in addition to its
 * own WHERE clause.
 */
public class Filter implements FilterSpec {

	private final String condition;

	public Filter(String condition) {
		this.condition = condition;
	}

	@Override
	public String getCondition() {
		return condition;
	}

	@Override
	public String toString() {
		return condition;
	}
}
