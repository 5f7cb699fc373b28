package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A parsed statement, as the result set metadata of a driver reads it: the dialect it was read
 * in, the columns it selects, the tables it names (in the order of the columns they give), and
 * the details the statement carries about its columns.
 */
public class ColumnMetaOptions {
	private final DialectSupport dialect;
	private final List columns = new ArrayList();
	private final List<TableName> names = new ArrayList<TableName>();
	private final HashMap details = new HashMap();
	private Expression where;

	public ColumnMetaOptions(DialectSupport dialect) {
		this.dialect = dialect;
	}

	public DialectSupport getDialect() {
		return this.dialect;
	}

	/** The columns the statement selects. */
	public List getColumns() {
		return this.columns;
	}

	/** The tables the statement names. */
	public List<TableName> getNames() {
		return this.names;
	}

	/** The WHERE condition of the statement, or null. */
	public Expression getWhere() {
		return where;
	}

	public void setWhere(Expression where) {
		this.where = where;
	}

	public boolean hasDetails() {
		return !this.details.isEmpty();
	}

	public HashMap getDetails() {
		return this.details;
	}
}
