package DortaVio;

/**
 * An option of a statement as it is written after WITH: a name and its value (null when the
 * option is given alone).
 */
public class SqlExpr {
	private final String name;
	private final String value;

	public SqlExpr(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value == null ? name : name + " = '" + value.replace("'", "''") + "'";
	}
}
