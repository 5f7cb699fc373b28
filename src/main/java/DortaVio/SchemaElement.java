package DortaVio;

/**
 * The base of the elements of a service schema (entity types, associations...): the namespace of the
 * schema, the element's name and the version of the schema format, read from the element.
 */
public class SchemaElement implements Cloneable {
	protected String schemaNamespace = "";
	protected String elementName = "";
	protected int schemaVersion = 0;

	public SchemaElement() {
	}

	public SchemaElement(String schemaNamespace, XmlNavigator node, int schemaVersion) {
		this.schemaNamespace = schemaNamespace == null ? "" : schemaNamespace;
		this.elementName = node.getAttribute("Name");
		this.schemaVersion = schemaVersion;
	}

	public String getSchemaNamespace() {
		return schemaNamespace;
	}

	public String getElementName() {
		return elementName;
	}

	public int getSchemaVersion() {
		return schemaVersion;
	}

	/** A qualified name without its namespace ("NS.Name" gives "Name"). */
	protected String resolveName(String qualifiedName) {
		if (qualifiedName == null) {
			return "";
		}
		if (schemaNamespace.length() > 0 && qualifiedName.startsWith(schemaNamespace + ".")) {
			return qualifiedName.substring(schemaNamespace.length() + 1);
		}
		int dot = qualifiedName.lastIndexOf('.');
		return dot >= 0 ? qualifiedName.substring(dot + 1) : qualifiedName;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
