package DortaVio;

/**
 * Visits the values of a group of criteria.
 */
public interface Visitor {

	void visit(JsonKey item) throws Exception;
}
