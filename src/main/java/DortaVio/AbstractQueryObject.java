package DortaVio;

/**
 * A compiled query, ready to run with its parameters.
 */
public interface AbstractQueryObject {

	QueryObject execute(ColumnList2 parameters) throws Exception;
}
