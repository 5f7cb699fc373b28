package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the items a script pushes: added to a run as a sink, it keeps every item in order.
 */
public class RowCollector extends ArrayList<PropertyBag> {
	private static final long serialVersionUID = 1L;

	public RowCollector() {
	}

	public List<PropertyBag> getRows() {
		return this;
	}

	public List<PropertyBag> getRecords() {
		return this;
	}
}
