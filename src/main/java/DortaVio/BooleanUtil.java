package DortaVio;

/**
 * Reads boolean settings given as text.
 */
final class BooleanUtil {

    private BooleanUtil() {
    }

    /** True for "true", "yes", "on" or "1", in any case. */
    static boolean isTrue(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1");
    }
}
