package DortaVio;

import java.util.Arrays;
import java.util.Base64;

/**
 * Small text and byte helpers used when checking and logging certificates.
 */
final class CoreUtil {

    private CoreUtil() {
    }

    static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Base64 text of the bytes, "" for null. */
    static String bytesToString(byte[] data) {
        return data == null ? "" : Base64.getEncoder().encodeToString(data);
    }

    static String booleanToString(boolean value) {
        return value ? "true" : "false";
    }

    /** Replaces {0}, {1}... in the pattern with the arguments. */
    static String format(String pattern, String[] args) {
        String result = pattern;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", args[i] == null ? "" : args[i]);
        }
        return result;
    }

    static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** The integer value of the text, or the default when it is not one. */
    static int parseInt(String value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
