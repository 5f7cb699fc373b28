package DortaVio;

/**
 * A slot of a connection's state: a value that may be unset.
 */
public class StateValue {
	private Object value;
	private boolean set;

	public Object get() {
		return value;
	}

	public void set(Object value) {
		this.value = value;
		this.set = true;
	}

	public boolean isSet() {
		return set;
	}

	public void clear() {
		this.value = null;
		this.set = false;
	}
}
