package DortaVio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The tables a schema lookup collects, sorted by catalog, schema and name.
 */
public class TableList {
	private final List<TableMetadata> items = new ArrayList<TableMetadata>();

	public void add(TableMetadata table) {
		items.add(table);
	}

	public int size() {
		return items.size();
	}

	public void sort() {
		Collections.sort(items, new Comparator<TableMetadata>() {
			@Override
			public int compare(TableMetadata a, TableMetadata b) {
				int v = ProcedureList.compareText(a.getCatalog(), b.getCatalog());
				if (v == 0) {
					v = ProcedureList.compareText(a.getSchema(), b.getSchema());
				}
				return v != 0 ? v : ProcedureList.compareText(a.getTableName(), b.getTableName());
			}
		});
	}

	public List<TableMetadata> toList() {
		return new ArrayList<TableMetadata>(items);
	}
}
