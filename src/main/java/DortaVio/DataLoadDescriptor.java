package DortaVio;

/**
 * A WITH option of a REPLICATE statement: its name and the node of its value.
 */
public class DataLoadDescriptor {
	private final String name;
	private final AbstractSignatureNode value;

	public DataLoadDescriptor(String name, AbstractSignatureNode value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** The value, a constant node whose range is the option's value. */
	public AbstractSignatureNode getValue() {
		return value;
	}
}
