package DortaVio;

import java.util.Vector;

/**
 * A node of a JSON (or XML) document read into a tree: its name, its path from the root
 * ("/json/a/b"), its text value, its kind and its child nodes.
 */
public class JsonProperty {
	/** Object. */
	public static final int OBJECT = 0;
	/** Array. */
	public static final int ARRAY = 1;
	/** String. */
	public static final int STRING = 2;
	/** Number. */
	public static final int NUMBER = 3;
	/** Boolean. */
	public static final int BOOLEAN = 4;
	/** Not known: found from the value when the node is written. */
	public static final int UNKNOWN = -1;

	public String name;
	public String path;
	public String value;
	public int kind = UNKNOWN;
	public Vector<JsonProperty> children = new Vector<JsonProperty>();
	public Vector<AttributeInfo> attributes = new Vector<AttributeInfo>();
	/** The position in the document where the node ends, -1 while unknown. */
	public int endPosition = -1;

	public JsonProperty() {
		this("", "");
	}

	public JsonProperty(String name, String value) {
		this.name = name;
		this.value = value;
		this.path = "/" + name;
	}
}
