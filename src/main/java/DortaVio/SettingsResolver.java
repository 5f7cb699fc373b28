package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the descriptors of the connection properties of the driver: all of them, or the one of
 * a property name.
 */
final class SettingsResolver {

	private SettingsResolver() {
	}

	/** The descriptor of the property with the name (any case), or of every property when no name is given. */
	static PropertyDescriptor resolveDescriptor(String key) {
		try {
			PropertyDescriptor all = PropertyDescriptor.of(CosmosDbDriverInfo.getConnectionProperties());
			if (StringUtils.isNullOrEmpty(key)) {
				return all;
			}
			List<String[]> rows = new ArrayList<String[]>();
			while (all.next()) {
				if (key.equalsIgnoreCase(all.getString(7))) {
					String[] row = new String[PropertyDescriptor.COLUMN_COUNT];
					for (int i = 0; i < row.length; i++) {
						row[i] = all.getString(i);
					}
					rows.add(row);
				}
			}
			return new PropertyDescriptor(rows.toArray(new String[rows.size()][]));
		} catch (SqlException e) {
			throw new IllegalStateException("The connection properties can not be read: " + e.getMessage(), e);
		}
	}
}
