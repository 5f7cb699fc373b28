package DortaVio;

/**
 * A referential constraint of a navigation property of a service schema: the property and the property
 * of the other entity it references.
 */
public class ReferentialConstraint {
	private final String property;
	private final String referencedProperty;

	public ReferentialConstraint(String property, String referencedProperty) {
		this.property = property;
		this.referencedProperty = referencedProperty;
	}

	public String getProperty() {
		return property;
	}

	public String getReferencedProperty() {
		return referencedProperty;
	}
}
