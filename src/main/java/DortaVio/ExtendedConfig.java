/*
 * Adds nothing to GetFileNameFormatter; it only gives that behavior this type name.
 */
package DortaVio;

public class ExtendedConfig extends GetFileNameFormatter {
}
