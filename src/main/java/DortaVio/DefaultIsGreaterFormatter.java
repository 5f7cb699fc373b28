/*
 * Concrete IsGreaterFormatter with no members of its own; all behaviour is inherited.
 */
package DortaVio;

public class DefaultIsGreaterFormatter extends IsGreaterFormatter {
}
