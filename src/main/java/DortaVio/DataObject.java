package DortaVio;

/**
 * Base of the small value objects.
 */
public class DataObject {

	public DataObject() {
	}
}
