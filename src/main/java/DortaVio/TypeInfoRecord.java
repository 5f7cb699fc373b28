package DortaVio;

/**
 * One data type of a cache database, as DatabaseMetaData.getTypeInfo describes it and as the
 * sys_datatypes table lists it.
 */
public class TypeInfoRecord {
	/** The type name written in DDL (TYPE_NAME). */
	public String a;
	/** The java.sql.Types code (DATA_TYPE). */
	public int b;
	/** The largest precision or length (PRECISION). */
	public int c;
	/** The type as listed, with {0} and {1} for its parameters (LOCAL_TYPE_NAME). */
	public String d;
	/** The parameters of the type in CREATE TABLE: "length", "precision, scale" or null (CREATE_PARAMS). */
	public String e;
	/** The SQL type name reported to applications. */
	public String f;
	/** Whether columns of the type always take the largest length. */
	public boolean g;
	/** Whether the precision and scale of the type are fixed. */
	public boolean h;
	/** The largest scale, or null. */
	public String i;
	/** The smallest scale, or null. */
	public String j;
}
