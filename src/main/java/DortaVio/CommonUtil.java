package DortaVio;

import java.text.Normalizer;

/**
 * The string and property helpers of the Cosmos DB operations: those of {@link StringUtils},
 * with the few that the operations add.
 */
public class CommonUtil extends StringUtils {

    /**
     * Returns "true" or "false".
     */
    public static String booleanToString(boolean value) {
        return value ? "true" : "false";
    }

    /**
     * Compares two values: as numbers when both are numbers, otherwise as text ignoring case
     * (then by case). Null comes first.
     */
    public static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
        } catch (NumberFormatException e) {
            int result = a.compareToIgnoreCase(b);
            return result != 0 ? result : a.compareTo(b);
        }
    }

    /**
     * Whether a value is null.
     */
    public static boolean isNull(String value) {
        return value == null;
    }

    /**
     * Returns the value, or the default when it is null or empty.
     */
    public static String valueOrDefault(String value, String defaultValue) {
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    /**
     * Parses a long, or returns the default when the value is null, empty or not a number.
     */
    public static long toLong(String value, long defaultValue) {
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Normalizes the Unicode form of a text: composed (NFC) or decomposed (NFD).
     *
     * @return the normalized text, or null for null.
     */
    public static String normalize(String value, boolean compose) {
        if (value == null) {
            return null;
        }
        return Normalizer.normalize(value, compose ? Normalizer.Form.NFC : Normalizer.Form.NFD);
    }

    /**
     * Returns the value of the x-ms-consistency-level header for a consistency level, given
     * in any case (STRONG, BOUNDED, SESSION, CONSISTENTPREFIX, EVENTUAL).
     */
    public static String toHeaderValue(String level) {
        if (level == null) {
            return "";
        }
        String key = level.trim();
        if (key.equalsIgnoreCase("strong")) {
            return "Strong";
        }
        if (key.equalsIgnoreCase("bounded") || key.equalsIgnoreCase("boundedstaleness")) {
            return "BoundedStaleness";
        }
        if (key.equalsIgnoreCase("session")) {
            return "Session";
        }
        if (key.equalsIgnoreCase("consistentprefix")) {
            return "ConsistentPrefix";
        }
        if (key.equalsIgnoreCase("eventual")) {
            return "Eventual";
        }
        return key;
    }

    /**
     * Records in the properties of an operation how errors are read from its responses: the
     * paths of the error message and code, the path and the values of the code that means the
     * request was throttled and how it is matched, and the format of the responses. Values
     * that are null are left out; several paths or codes are comma-separated.
     */
    public static void configureErrorResponse(PropertyBag properties, String[] messagePaths, String[] codePaths,
            String[] throttleCodePaths, String[] throttleCodes, String throttleMatch, String[] throttleMessages,
            String retryAfterHeader, String format) {
        setJoined(properties, "errormessagepath", messagePaths);
        setJoined(properties, "errorcodepath", codePaths);
        setJoined(properties, "throttlecodepath", throttleCodePaths);
        setJoined(properties, "throttlecodes", throttleCodes);
        if (throttleMatch != null) {
            properties.setProperty("throttlematch", throttleMatch);
        }
        setJoined(properties, "throttlemessages", throttleMessages);
        if (retryAfterHeader != null) {
            properties.setProperty("retryafterheader", retryAfterHeader);
        }
        if (format != null) {
            properties.setProperty("errorformat", format);
        }
    }

    private static void setJoined(PropertyBag properties, String name, String[] values) {
        if (values != null && values.length > 0) {
            properties.setProperty(name, String.join(",", values));
        }
    }
}
