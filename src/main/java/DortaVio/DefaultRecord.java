/*
 * Declares a public AddFormatter subclass that adds no members.
 */
package DortaVio;

public class DefaultRecord extends AddFormatter {
}
