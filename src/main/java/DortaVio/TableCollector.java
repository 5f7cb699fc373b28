package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables (and views) a metadata lookup finds, filtered, sorted and merged.
 */
public class TableCollector extends ColumnCollection<TableMetadata> {

	/** The kind of filter that removes the hidden entries. */
	public static final int EXCLUDE_HIDDEN = 1001;

	public TableCollector() {
		super(new TableMetadata[0]);
	}

	public TableCollector(TableMetadata[] items) {
		super(items == null ? new TableMetadata[0] : items);
	}

	@Override
	protected String getKeyValue(TableMetadata value) {
		return value.getTableName();
	}

	@Override
	protected String getValue(TableMetadata value, String name) {
		if (StringUtils.equalsIgnoreCase("CatalogName", name)) {
			return value.getCatalog();
		}
		if (StringUtils.equalsIgnoreCase("SchemaName", name)) {
			return value.getSchema();
		}
		if (StringUtils.equalsIgnoreCase("TableName", name)) {
			return value.getTableName();
		}
		if (StringUtils.equalsIgnoreCase("TableType", name)) {
			return value.getTableType();
		}
		return null;
	}

	/** Orders by catalog, schema and name. */
	@Override
	public int compare(TableMetadata lc, TableMetadata rc) {
		int v;
		if ((v = compareStrings(lc.getCatalog(), rc.getCatalog())) != 0) {
			return v;
		}
		if ((v = compareStrings(lc.getSchema(), rc.getSchema())) != 0) {
			return v;
		}
		if ((v = compareStrings(lc.getTableName(), rc.getTableName())) != 0) {
			return v;
		}
		return 0;
	}

	/** Keeps the entries that match every filter; a filter of kind {@link #EXCLUDE_HIDDEN} removes the hidden ones. */
	public void applyFilters(List<QualifiedName2> filters) {
		List<QualifiedName2> patterns = new ArrayList<QualifiedName2>();
		boolean excludeHidden = false;
		for (QualifiedName2 filter : filters) {
			if (filter.kind == EXCLUDE_HIDDEN) {
				excludeHidden = true;
			} else {
				patterns.add(filter);
			}
		}
		filter(patterns);
		if (excludeHidden) {
			List<TableMetadata> visible = new ArrayList<TableMetadata>();
			for (TableMetadata item : items) {
				if (!item.isHidden()) {
					visible.add(item);
				}
			}
			if (visible.size() != items.size()) {
				items = visible;
				invalidateIndex();
			}
		}
	}

	public List<TableMetadata> getItems() {
		return items;
	}

	public TableMetadata[] toArray() {
		return items.toArray(new TableMetadata[items.size()]);
	}

	/** Adds the entries of another collector. */
	public void addAllFrom(TableCollector other) {
		for (TableMetadata item : other.items) {
			add(item);
		}
	}

	/** The position of the table of a catalog, schema and name (without case), or -1. */
	public int indexOf(String catalog, String schema, String table) {
		for (int i = 0; i < items.size(); i++) {
			TableMetadata t = items.get(i);
			if (StringUtils.equalsIgnoreCase(t.getCatalog(), catalog) && StringUtils.equalsIgnoreCase(t.getSchema(), schema)
					&& StringUtils.equalsIgnoreCase(t.getTableName(), table)) {
				return i;
			}
		}
		return -1;
	}
}
