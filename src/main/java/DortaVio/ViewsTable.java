package DortaVio;

/**
 * INFORMATION_SCHEMA.VIEWS: the views of the databases, as the TABLES rows of type VIEW.
 */
final class ViewsTable extends TablesTable {
	private static final String[] VIEW = new String[] { "VIEW" };

	ViewsTable(Relation relation, SchemaCatalog catalog, ColumnMeta[] columns) {
		super(relation, catalog, columns);
	}

	@Override
	protected String[] tableTypes() {
		return VIEW;
	}
}
