package DortaVio;

/**
 * A typed value of the engine's value arithmetic.
 */
public interface DataItem {

	Object getValue();

	void setValue(Object value);

	boolean isNull();

	/** The type index of the value in the type lattice. */
	int getType();

	/** The java.sql.Types code of the value. */
	int getSqlType();

	/** Compares with another value (NULL first). */
	int compareWith(DataItem other);

	/** Told when the value was parsed from text. */
	void onParsed(Object value);
}
