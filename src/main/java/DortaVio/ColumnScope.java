package DortaVio;

/**
 * Scopes in which query columns are bound: the nesting levels of a query and
 * the clause kinds within a level.
 */
public class ColumnScope {

	/** A nesting level of a query. */
	public static class Level {

		/** The clause of a level in which a column is bound. */
		public enum Kind {
			SELECT, FROM, WHERE, GROUP_BY, HAVING, ORDER_BY
		}

		private final int depth;
		private final Kind kind;

		public Level(int depth, Kind kind) {
			this.depth = depth;
			this.kind = kind;
		}

		public int getDepth() {
			return depth;
		}

		public Kind getKind() {
			return kind;
		}
	}

	/** A column bound through a select-list alias. */
	public static class AliasColumn extends TableColumn {

		public AliasColumn(Segment copyOf) throws Exception {
			super(copyOf);
		}

		@Override
		protected AbstractDataColumn createCopy() throws Exception {
			return new AliasColumn(this);
		}
	}

	/**
	 * Checks a column rebound in its own scope: the column must belong to a
	 * table there, else the name is ambiguous.
	 */
	public static void checkRebound(String name, TableRef2 table) throws SqlException {
		if (table == null)
			throw new SqlException("SqlException", "Ambiguous column name '" + name + "'.");
	}
}
