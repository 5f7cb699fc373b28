package DortaVio;

/**
 * A column of a table that changes whenever a row changes (DatabaseMetaData.getVersionColumns).
 */
public class VersionColumn {
	private final String name;
	private final int dataType;

	public VersionColumn(String name, int dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	public int getDataType() {
		return dataType;
	}
}
