package DortaVio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The procedures a schema lookup collects, sorted by catalog, schema and name.
 */
public class ProcedureList {
	private final List<ProcedureMetadata> items = new ArrayList<ProcedureMetadata>();

	public void add(ProcedureMetadata procedure) {
		items.add(procedure);
	}

	public int size() {
		return items.size();
	}

	public void sort() {
		Collections.sort(items, new Comparator<ProcedureMetadata>() {
			@Override
			public int compare(ProcedureMetadata a, ProcedureMetadata b) {
				int v = compareText(a.getCatalog(), b.getCatalog());
				if (v == 0) {
					v = compareText(a.getSchema(), b.getSchema());
				}
				return v != 0 ? v : compareText(a.getName(), b.getName());
			}
		});
	}

	public List<ProcedureMetadata> toList() {
		return new ArrayList<ProcedureMetadata>(items);
	}

	static int compareText(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareToIgnoreCase(b);
	}
}
