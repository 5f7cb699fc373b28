package DortaVio;

/**
 * Runs the query of a subquery column and gives its rows.
 */
public interface DataAccess {

	DataReader open(String query) throws Exception;
}
