package DortaVio;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;

/**
 * Converts the argument values of SQL functions (strings, numbers, booleans, dates) to the
 * Java types the functions compute with. A null value gives the default; a value that can't be
 * converted throws.
 */
public class Converter {

    // ---- strings ----

    /**
     * Converts a value to its string form, or returns the default for null.
     */
    public static String asString(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return value.toString();
            }
            return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        if (value instanceof ClockProvider) {
            return ((ClockProvider) value).toValue();
        }
        if (value instanceof Date) {
            return new ClockProvider((Date) value).toValue();
        }
        if (value instanceof Calendar) {
            return new ClockProvider(((Calendar) value).getTime()).toValue();
        }
        return value.toString();
    }

    public static String getString(Object value, String defaultValue) {
        return asString(value, defaultValue);
    }

    public static String toText(Object value, String defaultValue) {
        return asString(value, defaultValue);
    }

    public static String convert(Object value, String defaultValue) {
        return asString(value, defaultValue);
    }

    // ---- numbers ----

    /**
     * Converts a value to a double, or returns the default for null.
     *
     * @throws NumberFormatException when the value is not a number.
     */
    public static double toDouble(Object value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        String text = asString(value, "").trim();
        if (text.length() == 0) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw invalidNumber(text);
        }
    }

    public static double convert(Object value, double defaultValue) {
        return toDouble(value, defaultValue);
    }

    public static float toFloat(Object value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return (float) toDouble(value, defaultValue);
    }

    /**
     * Converts a value to a long, or returns the default for null. Decimal values are truncated.
     *
     * @throws NumberFormatException when the value is not a number.
     */
    public static long toLong(Object value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        String text = asString(value, "").trim();
        if (text.length() == 0) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return new BigDecimal(text).longValue();
            } catch (NumberFormatException e2) {
                throw invalidNumber(text);
            }
        }
    }

    /**
     * Converts a value to an int, or returns the default for null. Decimal values are truncated.
     *
     * @throws NumberFormatException when the value is not a number.
     */
    public static int toInt(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return (int) toLong(value, defaultValue);
    }

    public static int asInt(Object value, int defaultValue) {
        return toInt(value, defaultValue);
    }

    public static int getInt(Object value, int defaultValue) {
        return toInt(value, defaultValue);
    }

    public static int convert(Object value, int defaultValue) {
        return toInt(value, defaultValue);
    }

    // ---- booleans ----

    /**
     * Converts a value to a boolean ("true"/"yes"/"on"/non-zero are true), or returns the
     * default for null or an empty string.
     *
     * @throws IllegalArgumentException when the value is not a boolean.
     */
    public static boolean toBoolean(Object value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = asString(value, "").trim();
        if (text.length() == 0) {
            return defaultValue;
        }
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("on")) {
            return true;
        }
        if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("no") || text.equalsIgnoreCase("off")) {
            return false;
        }
        try {
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("The value '" + text + "' is not a valid boolean.");
        }
    }

    // ---- dates ----

    /**
     * Converts a value (date, calendar, milliseconds or date string) to a date and time, or
     * returns the default for null.
     */
    public static ClockProvider toDate(Object value, ClockProvider defaultValue) throws Exception {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof ClockProvider) {
            return (ClockProvider) value;
        }
        if (value instanceof Date) {
            return new ClockProvider((Date) value);
        }
        if (value instanceof Calendar) {
            return new ClockProvider(((Calendar) value).getTime());
        }
        if (value instanceof Number) {
            return new ClockProvider(new Date(((Number) value).longValue()));
        }
        String text = asString(value, "").trim();
        if (text.length() == 0) {
            return defaultValue;
        }
        return ClockProvider.parse(text);
    }

    public static ClockProvider convert(Object value, ClockProvider defaultValue) throws Exception {
        return toDate(value, defaultValue);
    }

    /**
     * Converts a value to a {@link LocalDateTime}, or the default for null.
     */
    public static LocalDateTime toDateTime(Object value, ClockProvider defaultValue) throws Exception {
        if (value instanceof LocalDateTime) {
            return (LocalDateTime) value;
        }
        ClockProvider date = toDate(value, defaultValue);
        if (date == null) {
            return null;
        }
        return LocalDateTime.of(date.getYear(), date.getMonth(), date.getDay(),
            date.getHour(), date.getMinute(), date.getSecond());
    }

    private static NumberFormatException invalidNumber(String text) {
        return new NumberFormatException("The value '" + text + "' is not a valid number.");
    }
}
