package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored procedures a metadata lookup finds, filtered and sorted.
 */
public class ProcedureCollector extends ColumnCollection<ProcedureMetadata> {

	/** The kind of filter that removes the hidden entries. */
	public static final int EXCLUDE_HIDDEN = 1001;

	public ProcedureCollector() {
		super(new ProcedureMetadata[0]);
	}

	public ProcedureCollector(ProcedureMetadata[] items) {
		super(items == null ? new ProcedureMetadata[0] : items);
	}

	@Override
	protected String getKeyValue(ProcedureMetadata value) {
		return value.getName();
	}

	@Override
	protected String getValue(ProcedureMetadata value, String name) {
		if (StringUtils.equalsIgnoreCase("CatalogName", name)) {
			return value.getCatalog();
		}
		if (StringUtils.equalsIgnoreCase("SchemaName", name)) {
			return value.getSchema();
		}
		if (StringUtils.equalsIgnoreCase("ProcedureName", name)) {
			return value.getName();
		}
		if (StringUtils.equalsIgnoreCase("ProcedureType", name)) {
			return value.getProcedureType();
		}
		return null;
	}

	/** Orders by catalog, schema and name. */
	@Override
	public int compare(ProcedureMetadata lc, ProcedureMetadata rc) {
		int v;
		if ((v = compareStrings(lc.getCatalog(), rc.getCatalog())) != 0) {
			return v;
		}
		if ((v = compareStrings(lc.getSchema(), rc.getSchema())) != 0) {
			return v;
		}
		if ((v = compareStrings(lc.getName(), rc.getName())) != 0) {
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
			List<ProcedureMetadata> visible = new ArrayList<ProcedureMetadata>();
			for (ProcedureMetadata item : items) {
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

	public List<ProcedureMetadata> getItems() {
		return items;
	}

	public ProcedureMetadata[] toArray() {
		return items.toArray(new ProcedureMetadata[items.size()]);
	}
}
