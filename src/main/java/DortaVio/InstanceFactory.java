package DortaVio;

/**
 * Makes an instance of what a registry holds: a class (its public no-argument constructor), a class
 * name, or an instance already made.
 */
public final class InstanceFactory {

	private InstanceFactory() {
	}

	public static Object createInstance(Object value) throws Exception {
		if (value instanceof Class) {
			return ((Class<?>) value).getConstructor().newInstance();
		}
		if (value instanceof String) {
			return Class.forName((String) value).getConstructor().newInstance();
		}
		return value;
	}
}
