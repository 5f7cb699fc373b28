/*
 * Holds one string set at construction, with a getter and no setter.
 */
package DortaVio;

public class ValueHolder3 {
	private final String value;

	public ValueHolder3(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
