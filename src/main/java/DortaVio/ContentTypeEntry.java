package DortaVio;

/**
 * An entry of the [Content_Types].xml of an OPC package: a Default (by file
 * extension) or an Override (by part name) content type.
 */
class ContentTypeEntry {

	private boolean override;
	private String key = "";
	private String contentType = "";

	ContentTypeEntry(XmlNode node) {
		String name = node.getName();
		int colon = name.indexOf(':');
		if (colon >= 0) {
			name = name.substring(colon + 1);
		}
		override = name.equals("Override");
		for (int i = 0; i < node.attributeFilters.size(); i++) {
			XmlAttribute a = (XmlAttribute) node.attributeFilters.get(i);
			if (a.getLocalName().equals("Extension") || a.getLocalName().equals("PartName")) {
				key = a.getValue();
			}
			else if (a.getLocalName().equals("ContentType")) {
				contentType = a.getValue();
			}
		}
	}

	public boolean isOverride() {
		return override;
	}

	/** The file extension (Default) or the part name (Override). */
	public String getKey() {
		return key;
	}

	public String getContentType() {
		return contentType;
	}
}
