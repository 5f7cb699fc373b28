package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables or views a source lists for a catalog, schema and name pattern.
 */
public class ColumnCatalogResult {
	private final List<TableInfo> rows;

	public ColumnCatalogResult(List<TableInfo> rows) {
		this.rows = rows == null ? new ArrayList<TableInfo>() : rows;
	}

	public ColumnCatalogResult(TableInfo[] rows) {
		this.rows = new ArrayList<TableInfo>();
		if (rows != null) {
			for (TableInfo row : rows) {
				this.rows.add(row);
			}
		}
	}

	/** The tables as the metadata of a connection lists them. */
	public ColumnCatalogResult(TableMetadata[] tables) {
		this.rows = new ArrayList<TableInfo>();
		if (tables != null) {
			for (TableMetadata table : tables) {
				this.rows.add(new TableInfo(table.getCatalog(), table.getSchema(), table.getTableName(),
						table.getTableType(), null, table.getRemarks(), table.isHidden(), null));
			}
		}
	}

	public List<TableInfo> getRows() {
		return rows;
	}

	public int size() {
		return rows.size();
	}

	public TableInfo getRow(int index) {
		return rows.get(index);
	}
}
