/*
 * Package-private subclass of GetRootPathFormatter that adds only a no-argument constructor.
 */
package DortaVio;

class DefaultAdapter extends GetRootPathFormatter {
    DefaultAdapter() {
    }
}
