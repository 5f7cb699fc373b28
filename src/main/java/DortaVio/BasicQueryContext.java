package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A query context over one table, for evaluating expressions outside a
 * running query.
 */
public class BasicQueryContext extends EvalContext {

	public BasicQueryContext(Connection2 connection, TableRef2 table, ValueReader statement, Options options) {
		super(connection, single(table), statement, options);
	}

	private static List<TableRef2> single(TableRef2 table) {
		List<TableRef2> list = new ArrayList<TableRef2>();
		if (table != null)
			list.add(table);
		return list;
	}
}
