package DortaVio;

/**
 * A stored procedure as a lookup finds it: its names, the type of what it returns, its remarks,
 * and how many definitions of that name were found (0 when it does not exist).
 */
public class ProcedureInfo {
	private final String catalog;
	private final String schema;
	private final String name;
	private final String dataType;
	private final String remarks;
	private final int count;

	public ProcedureInfo(String catalog, String schema, String name, String dataType, String remarks, int count) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.dataType = dataType;
		this.remarks = remarks;
		this.count = count;
	}

	public String getCatalog() {
		return this.catalog;
	}

	public String getSchema() {
		return this.schema;
	}

	public String getName() {
		return this.name;
	}

	/** The type of what the procedure returns. */
	public String getDataType() {
		return this.dataType;
	}

	public String getRemarks() {
		return this.remarks;
	}

	public int getCount() {
		return this.count;
	}
}
