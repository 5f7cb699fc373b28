/*
 * Adds nothing to IsAlphaNumFormatter; it only gives that behavior this type name.
 */
package DortaVio;

public class ExtendedSettings extends IsAlphaNumFormatter {
}
