/*
 * A plain holder for a reference's name, type and value strings, with no behavior.
 */
package DortaVio;

class ParsedReference {
	String name;
	String type;
	String value;
}
