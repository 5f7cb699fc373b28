/*
 * Turns raw column text into values using two converters taken from the context: left evaluates
 * the text and right converts the result further; create builds and initializes an instance with
 * both.
 */
package DortaVio;

import java.sql.Types;

class ConvertingValueSource extends ColumnValueReader {
	public static ConvertingValueSource create(DateRangeContext context, ColumnInfo2 output) throws SqlException {
		ValueConverter inner = getLeft(context);
		ValueConverter converter = getRight(context);
		ConvertingValueSource wrapper = new ConvertingValueSource();
		wrapper.init(output, inner, converter);
		return wrapper;
	}

	@Override
	public Object evaluate(String raw, int sqlType, int scale) throws SqlException {
		Object value = null;
		// Text stays a String for BINARY, VARBINARY or VARCHAR targets; any other target, such as
		// INTEGER, is evaluated by left with that type and then passed to right. Non-VARCHAR input
		// skips right.
		if (sqlType == Types.VARCHAR) {
			int targetType = context.getType();
			if (targetType == Types.BINARY || targetType == Types.VARBINARY) value = raw;
			else {
				if (targetType == Types.VARCHAR) value = raw;
				else {
					value = left.evaluate(raw, targetType, scale);
					value = right.convert(value);
				}
			}
		} else {
			value = left.evaluate(raw, sqlType, scale);
		}

		return value;
	}
}
