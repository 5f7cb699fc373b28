package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The indexes a metadata lookup finds, filtered and sorted.
 */
public class IndexCollector extends ColumnCollection<IndexMetadata> {

	/** The kind of filter that removes the hidden entries. */
	public static final int EXCLUDE_HIDDEN = 1001;

	public IndexCollector() {
		super(new IndexMetadata[0]);
	}

	public IndexCollector(IndexMetadata[] items) {
		super(items == null ? new IndexMetadata[0] : items);
	}

	@Override
	protected String getKeyValue(IndexMetadata value) {
		return value.getIndexName();
	}

	@Override
	protected String getValue(IndexMetadata value, String name) {
		if (StringUtils.equalsIgnoreCase("CatalogName", name)) {
			return value.getCatalog();
		}
		if (StringUtils.equalsIgnoreCase("SchemaName", name)) {
			return value.getSchema();
		}
		if (StringUtils.equalsIgnoreCase("TableName", name)) {
			return value.getTableName();
		}
		if (StringUtils.equalsIgnoreCase("IndexName", name)) {
			return value.getIndexName();
		}
		if (StringUtils.equalsIgnoreCase("ColumnName", name)) {
			return value.getColumnName();
		}
		return null;
	}

	/** Orders by catalog, schema, table and index name. */
	@Override
	public int compare(IndexMetadata lc, IndexMetadata rc) {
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
		if ((v = compareStrings(lc.getIndexName(), rc.getIndexName())) != 0) {
			return v;
		}
		return 0;
	}

	/** Keeps the entries that match every filter; indexes are never hidden, so a filter of kind {@link #EXCLUDE_HIDDEN} keeps them all. */
	public void applyFilters(List<QualifiedName2> filters) {
		List<QualifiedName2> patterns = new ArrayList<QualifiedName2>();
		for (QualifiedName2 filter : filters) {
			if (filter.kind != EXCLUDE_HIDDEN) {
				patterns.add(filter);
			}
		}
		filter(patterns);
	}

	public List<IndexMetadata> getItems() {
		return items;
	}

	public IndexMetadata[] toArray() {
		return items.toArray(new IndexMetadata[items.size()]);
	}

	/** The position of the index of a catalog, schema, table and name (without case), or -1. */
	public int indexOf(String catalog, String schema, String table, String indexName) {
		for (int i = 0; i < items.size(); i++) {
			IndexMetadata x = items.get(i);
			if (StringUtils.equalsIgnoreCase(x.getCatalog(), catalog) && StringUtils.equalsIgnoreCase(x.getSchema(), schema)
					&& StringUtils.equalsIgnoreCase(x.getTableName(), table) && StringUtils.equalsIgnoreCase(x.getIndexName(), indexName)) {
				return i;
			}
		}
		return -1;
	}
}
