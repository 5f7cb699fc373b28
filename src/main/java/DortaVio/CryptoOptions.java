package DortaVio;

/**
 * Process-wide crypto options.
 */
final class CryptoOptions {

    /**
     * True when MD5 must not be used (FIPS mode, or the system property
     * "cdata.crypto.md5disabled" set to true).
     */
    static volatile boolean md5Disabled = Boolean.getBoolean("cdata.crypto.md5disabled");

    private CryptoOptions() {
    }
}
