package DortaVio;

/**
 * A document property of an OPC package (core, extended or custom
 * properties part): its name, namespace and text value.
 */
class DocumentProperty {

	private String name;
	private String namespace;
	private String value;

	DocumentProperty(XmlNode node) {
		String n = node.getName();
		int colon = n.indexOf(':');
		name = colon >= 0 ? n.substring(colon + 1) : n;
		namespace = node.getUri() == null ? "" : node.getUri();
		value = node.text == null ? "" : node.text;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getValue() {
		return value;
	}
}
