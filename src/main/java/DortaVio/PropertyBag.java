package DortaVio;

/**
 * An item of the script engine: a row of named values that scripts read and set, pass to
 * operations and push to the rows of a result.
 */
public class PropertyBag extends ResultRow {
	public PropertyBag() {
	}
}
