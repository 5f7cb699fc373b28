package DortaVio;

import java.sql.Types;

/**
 * The string functions of the engine.
 */
class TextFunction extends MacroFunction {

	public TextFunction() {
		super(DEFAULT_MODE);
		define("UPPER", Types.VARCHAR, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return a[0].toString().toUpperCase();
			}
		});
		define("LOWER", Types.VARCHAR, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return a[0].toString().toLowerCase();
			}
		});
		define("SUBSTRING", Types.VARCHAR, 2, 3, true, false, new Body() {
			public Object apply(Object[] a) {
				String s = a[0].toString();
				int start = Math.max(whole(a[1]) - 1, 0);
				if (start >= s.length())
					return "";
				int end = a.length > 2 ? Math.min(s.length(), start + Math.max(whole(a[2]), 0)) : s.length();
				return s.substring(start, end);
			}
		});
		define("RIGHT", Types.VARCHAR, 2, 2, true, false, new Body() {
			public Object apply(Object[] a) {
				String s = a[0].toString();
				int n = Math.max(0, Math.min(whole(a[1]), s.length()));
				return s.substring(s.length() - n);
			}
		});
		define("LTRIM", Types.VARCHAR, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				String s = a[0].toString();
				int i = 0;
				while (i < s.length() && s.charAt(i) == ' ')
					i++;
				return s.substring(i);
			}
		});
		define("RTRIM", Types.VARCHAR, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				String s = a[0].toString();
				int i = s.length();
				while (i > 0 && s.charAt(i - 1) == ' ')
					i--;
				return s.substring(0, i);
			}
		});
		define("REPLACE", Types.VARCHAR, 3, 3, true, false, new Body() {
			public Object apply(Object[] a) {
				String find = a[1].toString();
				return find.length() == 0 ? a[0].toString() : a[0].toString().replace(find, a[2].toString());
			}
		});
		define("REVERSE", Types.VARCHAR, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return new StringBuilder(a[0].toString()).reverse().toString();
			}
		});
		define("REPLICATE", Types.VARCHAR, 2, 2, true, false, new Body() {
			public Object apply(Object[] a) {
				StringBuilder sb = new StringBuilder();
				for (int i = whole(a[1]); i > 0; i--)
					sb.append(a[0]);
				return sb.toString();
			}
		});
		define("ASCII", Types.INTEGER, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				String s = a[0].toString();
				return s.length() == 0 ? null : Integer.valueOf(s.charAt(0));
			}
		});
		add(new LeftFunction());
		add(new LengthFunction());
		add(new LocateFunction());
		add(new CharindexFunction());
		add(new PositionFunction());
		add(new TrimFunction());
		add(new SpaceFunction());
		add(new StrFunction());
		add(new CharFunction2());
		add(new FormatFunction());
	}
}
