package DortaVio;

/**
 * The SQL dialect that functions and expressions are evaluated for.
 */
public interface SqlDialect {

	/** The engine's own SQL dialect. */
	SqlDialect DEFAULT = new SqlDialect() {
		@Override
		public String toString() {
			return "SQL";
		}
	};
}
