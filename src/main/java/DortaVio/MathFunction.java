package DortaVio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * The math functions of the engine.
 */
class MathFunction extends MacroFunction {

	public MathFunction() {
		super(DEFAULT_MODE);
		define("ABS", -99, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return a[0] instanceof Long || a[0] instanceof Integer ? (Object) Long.valueOf(Math.abs(((Number) a[0]).longValue()))
						: Double.valueOf(Math.abs(num(a[0])));
			}
		});
		define("CEILING", -99, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return number(Math.ceil(num(a[0])));
			}
		});
		define("FLOOR", -99, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return number(Math.floor(num(a[0])));
			}
		});
		define("ROUND", -99, 1, 2, true, false, new Body() {
			public Object apply(Object[] a) {
				int digits = a.length > 1 ? whole(a[1]) : 0;
				BigDecimal d = new BigDecimal(a[0].toString().trim()).setScale(digits, BigDecimal.ROUND_HALF_UP);
				return digits <= 0 ? number(d.doubleValue()) : Double.valueOf(d.doubleValue());
			}
		});
		define("POWER", Types.DOUBLE, 2, 2, true, false, new Body() {
			public Object apply(Object[] a) {
				return Double.valueOf(Math.pow(num(a[0]), num(a[1])));
			}
		});
		define("SQRT", Types.DOUBLE, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return Double.valueOf(Math.sqrt(num(a[0])));
			}
		});
		define("SQUARE", Types.DOUBLE, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				double d = num(a[0]);
				return Double.valueOf(d * d);
			}
		});
		define("EXP", Types.DOUBLE, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return Double.valueOf(Math.exp(num(a[0])));
			}
		});
		define("LOG", Types.DOUBLE, 1, 2, true, false, new Body() {
			public Object apply(Object[] a) {
				double v = Math.log(num(a[0]));
				return Double.valueOf(a.length > 1 ? v / Math.log(num(a[1])) : v);
			}
		});
		define("LOG10", Types.DOUBLE, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return Double.valueOf(Math.log10(num(a[0])));
			}
		});
		define("SIGN", Types.INTEGER, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return Integer.valueOf((int) Math.signum(num(a[0])));
			}
		});
		define("PI", Types.DOUBLE, 0, 0, false, false, new Body() {
			public Object apply(Object[] a) {
				return Double.valueOf(Math.PI);
			}
		});
		define("COS", Types.DOUBLE, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return Double.valueOf(Math.cos(num(a[0])));
			}
		});
		define("TAN", Types.DOUBLE, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return Double.valueOf(Math.tan(num(a[0])));
			}
		});
		define("ACOS", Types.DOUBLE, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return Double.valueOf(Math.acos(num(a[0])));
			}
		});
		define("ASIN", Types.DOUBLE, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return Double.valueOf(Math.asin(num(a[0])));
			}
		});
		define("ATAN", Types.DOUBLE, 1, 1, true, false, new Body() {
			public Object apply(Object[] a) {
				return Double.valueOf(Math.atan(num(a[0])));
			}
		});
		add(new ModFunction());
		add(new RandFunction());
		add(new Atan2Function());
		add(new SinFunction2());
	}
}
