package DortaVio;

/**
 * Base of the entries kept in a NamedList; entries can be copied.
 */
public class ListEntry implements Cloneable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
