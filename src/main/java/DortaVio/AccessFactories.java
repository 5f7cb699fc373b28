package DortaVio;

import java.sql.Types;

/**
 * The access factories of the engine. The default one types the computed columns (whose type the
 * source does not report) as text of the default size.
 */
public final class AccessFactories {

	/** The factory of the connections whose provider gives none. */
	public static final AccessFactory DEFAULT = new AccessFactory() {
		@Override
		public AccessFactory.ColumnAccess forColumn(final Column column) {
			return new AccessFactory.ColumnAccess() {
				@Override
				public ColumnTypeInfo evaluateType(EvalContext context) {
					return new ColumnTypeInfo(Types.VARCHAR, 2000, 0, 0);
				}
			};
		}
	};

	private AccessFactories() {
	}
}
