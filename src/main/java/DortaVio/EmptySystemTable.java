package DortaVio;

import java.util.ArrayList;

/**
 * A table of the information schema that the server knows but has no rows for (triggers,
 * privileges, referential constraints): its columns, and no rows.
 */
final class EmptySystemTable extends SystemTableBase {

	EmptySystemTable(ColumnMeta[] columns) {
		super(null, null, columns);
	}

	@Override
	public ResultSetWrapper createReader() throws Exception {
		return new InMemoryResultSet(relation, new ArrayList<PropertyBag>(), columns);
	}
}
