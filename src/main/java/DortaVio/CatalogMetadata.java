package DortaVio;

/**
 * A catalog (database) a data source has: its name and description.
 */
public class CatalogMetadata {
	private final String name;
	private final String description;

	public CatalogMetadata(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/** Catalogs of the given names, without descriptions. */
	public static CatalogMetadata[] fromNames(String[] names) {
		CatalogMetadata[] result = new CatalogMetadata[names.length];
		for (int i = 0; i < names.length; i++) {
			result[i] = new CatalogMetadata(names[i], null);
		}
		return result;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
