package DortaVio;

/**
 * Identifiers of platform features that are not available on Android
 * (see StringUtils.isFeatureAvailable).
 */
final class FeatureFlags {

    /** A feature that needs the desktop JDK (not Android). */
    static final int ANDROID = 16;

    private FeatureFlags() {
    }
}
