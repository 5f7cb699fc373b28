package DortaVio;

/**
 * A SELECT statement seen as a relation: the rows it gives, which can be read as a table.
 */
public abstract class Relation extends Clause {

	protected Relation(DialectSupport dialect) {
		super(dialect);
	}

	/** Whether the relation reads another query (a sub-query in FROM). */
	public boolean isQueried() {
		return hasDerivedTables();
	}
}
