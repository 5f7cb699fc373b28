/*
 * Declares no members, so it behaves exactly as GetRootPathFormatter.
 */
package DortaVio;

public class RootPathFormatter extends GetRootPathFormatter {
}
