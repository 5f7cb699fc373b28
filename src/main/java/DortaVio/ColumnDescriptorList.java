package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A growing list of column descriptors.
 */
public class ColumnDescriptorList {
	private final List<ColumnDescriptor> items = new ArrayList<ColumnDescriptor>();

	public void add(ColumnDescriptor descriptor) {
		items.add(descriptor);
	}

	public void addAll(ColumnDescriptor[] descriptors) {
		if (descriptors != null) {
			for (ColumnDescriptor descriptor : descriptors) {
				items.add(descriptor);
			}
		}
	}

	public int size() {
		return items.size();
	}

	public ColumnDescriptor[] toArray() {
		return items.toArray(new ColumnDescriptor[items.size()]);
	}
}
