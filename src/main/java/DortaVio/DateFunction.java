package DortaVio;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

/**
 * The date and time functions of the engine.
 */
class DateFunction extends MacroFunction {

	public DateFunction() {
		super(DEFAULT_MODE);
		Body now = new Body() {
			public Object apply(Object[] a) {
				return new Timestamp(System.currentTimeMillis());
			}
		};
		define("NOW", Types.TIMESTAMP, 0, 0, false, false, now);
		define("GETDATE", Types.TIMESTAMP, 0, 0, false, false, now);
		define("CURRENT_TIMESTAMP", Types.TIMESTAMP, 0, 0, false, false, now);
		define("CURDATE", Types.DATE, 0, 0, false, false, new Body() {
			public Object apply(Object[] a) {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				return new java.sql.Date(c.getTimeInMillis());
			}
		});
		define("HOUR", Types.INTEGER, 1, 1, true, false, field(Calendar.HOUR_OF_DAY));
		define("MINUTE", Types.INTEGER, 1, 1, true, false, field(Calendar.MINUTE));
		define("SECOND", Types.INTEGER, 1, 1, true, false, field(Calendar.SECOND));
		add(new YearFunction());
		add(new MonthFunction());
		add(new QuarterFunction());
		add(new DayOfYearFunction());
		add(new DayOfMonthFunction());
		add(new DayOfMonthEvaluator());
		add(new GetUtcDateFunction());
		add(new SysUtcDateTimeFunction());
		add(new DateFromPartsFunction());
		add(new SmallDateTimeFromPartsFunction());
	}

	private static Body field(final int field) {
		return new Body() {
			public Object apply(Object[] a) throws Exception {
				Date d = toDate(a[0]);
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				return Integer.valueOf(c.get(field));
			}
		};
	}

	/** A date argument as a Date (text in JDBC escape format). */
	static Date toDate(Object o) throws Exception {
		if (o instanceof Date)
			return (Date) o;
		String s = o.toString().trim().replace('T', ' ');
		if (s.endsWith("Z"))
			s = s.substring(0, s.length() - 1);
		if (s.length() == 10)
			return java.sql.Date.valueOf(s);
		if (s.length() == 8 && s.charAt(2) == ':')
			return java.sql.Time.valueOf(s);
		return Timestamp.valueOf(s);
	}
}
