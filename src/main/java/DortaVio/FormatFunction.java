/*
 * Implements FORMAT with two or three arguments. With three, the second argument is the input date
 * pattern and the third the output format; with two, the second is the output format. A string is
 * tried as a date first, then any value as a number formatted with a DecimalFormat pattern. If
 * both attempts fail, the value is returned unchanged.
 */
package DortaVio;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatFunction extends AbstractFunction {
	public FormatFunction() {
		super("FORMAT", Types.VARCHAR, 2, 3);
	}

	@Override
	public Object evaluate(FunctionContext c, Object[] params) throws Exception {
		checkArguments(params);
		Object target = params[0];
		if (isNull(target))
			return null;
		String format = null;
		String trailingFormat = null;
		if (params.length > 2) {
			format = Converter.asString(params[1], (String) null);
			trailingFormat = Converter.asString(params[2], (String) null);
		} else {
			trailingFormat = Converter.asString(params[1], (String) null);
		}

		if (target instanceof String) {
			try {
				ClockProvider d;
				if (format != null) {
					d = ClockProvider.parse((String) target, format);
				} else {
					d = ClockProvider.parse((String) target);
				}
				return d.format(trailingFormat);
			} catch (Exception e) {
			}
		} else if (target instanceof ClockProvider) {
			ClockProvider d = (ClockProvider) target;
			return d.format(trailingFormat);
		}

		String value$ = target.toString();
		try {
			// Parsing uses the default locale; for example, in an English locale "1234.5" with
			// format "#,##0.00" yields "1,234.50".
			Number n = NumberFormat.getNumberInstance().parse(value$);
			return new DecimalFormat(trailingFormat).format(n);
		} catch (Exception e) {
		}

		return target;
	}
}
