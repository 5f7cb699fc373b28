package DortaVio;

/**
 * Identifiers of the optional features whose availability depends on the platform
 * (see StringUtils.isFeatureAvailable).
 */
final class Features {

    /** Automatic detection of the system proxy. */
    static final int PROXY_AUTODETECT = 1;

    private Features() {
    }
}
