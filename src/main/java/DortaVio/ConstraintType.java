package DortaVio;

/**
 * The type of table constraint.
 */
public enum ConstraintType {

	/** Unique constraint. */
	UNIQUE,

	/** Primary key constraint. */
	PRIMARY_KEY,

	/** Foreign key constraint. */
	FOREIGN_KEY,

	/** Check constraint. */
	CHECK
}
