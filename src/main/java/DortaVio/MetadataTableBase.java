package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The base of the converters of metadata objects to the rows of cache tables: reading typed values of a
 * row, and the extra information of an object kept as "&lt;AdvancedInfo name="..."&gt;value&lt;/AdvancedInfo&gt;".
 */
abstract class MetadataTableBase<T> implements RowConverter<T> {
	private static final Pattern ADVANCED_INFO = Pattern.compile("<AdvancedInfo name=\"([^\"]*)\">(.*?)</AdvancedInfo>",
			Pattern.DOTALL);

	@Override
	public abstract ColumnDef[] getColumns();

	/** Writes the extra information of an object; none by default. */
	protected void appendAdvancedInfo(T info, StringBuilder sb) {
	}

	/** The extra information of an object as text. */
	protected String buildExtraInfo(T info) {
		StringBuilder sb = new StringBuilder();
		appendAdvancedInfo(info, sb);
		return sb.toString();
	}

	/** The extra information as names and values. */
	protected static Hashtable<String, String> parseExtraInfo(String extraInfo) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		if (extraInfo != null) {
			Matcher m = ADVANCED_INFO.matcher(extraInfo);
			while (m.find()) {
				result.put(m.group(1), m.group(2));
			}
		}
		return result;
	}

	/** The extra information as a list of names each followed by its value. */
	protected static List parseAdvancedInfo(String extraInfo) {
		List<String> result = new ArrayList<String>();
		if (extraInfo != null) {
			Matcher m = ADVANCED_INFO.matcher(extraInfo);
			while (m.find()) {
				result.add(m.group(1));
				result.add(m.group(2));
			}
		}
		return result;
	}

	private static Object read(ResultSetWrapper reader, String column, int type) {
		try {
			return reader.getValue(column, type);
		} catch (Exception ex) {
			return null;
		}
	}

	protected static String readString(ResultSetWrapper reader, String column, String defaultValue) {
		Object value = read(reader, column, Types.VARCHAR);
		return value == null ? defaultValue : value.toString();
	}

	protected static int readInt(ResultSetWrapper reader, String column, int defaultValue) {
		return Converter.toInt(read(reader, column, Types.INTEGER), defaultValue);
	}

	protected static boolean readBoolean(ResultSetWrapper reader, String column, boolean defaultValue) {
		return Converter.toBoolean(read(reader, column, Types.BOOLEAN), defaultValue);
	}
}
