package DortaVio;

/**
 * A holder of one value.
 */
class ScalarValue {

	private Object value;

	public ScalarValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isNull() {
		return value == null;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
