package DortaVio;

import java.sql.Types;

/**
 * Constant values of the engine's value arithmetic.
 */
public final class DataItems {

	/** NULL. */
	public static final DataItem EMPTY = new DataValue(null) {
		@Override
		public int getSqlType() {
			return Types.NULL;
		}
	};

	private DataItems() {
	}
}
