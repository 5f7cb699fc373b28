package DortaVio;

/**
 * The table types of a connection whose provider gives none of its own.
 */
public class DefaultTableTypes implements TableTypeProvider {
	private final String[] tableTypes;
	private final String[] viewTypes;

	public DefaultTableTypes(String[] tableTypes, String[] viewTypes) {
		this.tableTypes = tableTypes;
		this.viewTypes = viewTypes;
	}

	@Override
	public String[] getTableTypes() {
		return tableTypes;
	}

	@Override
	public String[] getViewTypes() {
		return viewTypes;
	}
}
