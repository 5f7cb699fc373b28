package DortaVio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * The aggregate functions of the engine, evaluated over the values of a
 * group (NULL values are skipped).
 */
class AggregateFunction extends MacroFunction {

	public AggregateFunction() {
		super(AGGREGATE_MODE);
		define("COUNT", Types.INTEGER, 0, Integer.MAX_VALUE, false, true, new Body() {
			public Object apply(Object[] a) {
				int n = 0;
				for (Object o : a)
					if (o != null)
						n++;
				return Integer.valueOf(n);
			}
		});
		define("SUM", -99, 0, Integer.MAX_VALUE, false, true, new Body() {
			public Object apply(Object[] a) {
				BigDecimal sum = null;
				boolean integral = true;
				for (Object o : a) {
					if (o == null)
						continue;
					integral &= o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte;
					BigDecimal v = new BigDecimal(o.toString().trim());
					sum = sum == null ? v : sum.add(v);
				}
				if (sum == null)
					return null;
				return integral ? (Object) Long.valueOf(sum.longValue()) : Double.valueOf(sum.doubleValue());
			}
		});
		define("AVG", Types.DOUBLE, 0, Integer.MAX_VALUE, false, true, new Body() {
			public Object apply(Object[] a) {
				double sum = 0;
				int n = 0;
				for (Object o : a) {
					if (o == null)
						continue;
					sum += num(o);
					n++;
				}
				return n == 0 ? null : Double.valueOf(sum / n);
			}
		});
		define("MIN", -99, 0, Integer.MAX_VALUE, false, true, new Body() {
			public Object apply(Object[] a) {
				Object best = null;
				for (Object o : a)
					if (o != null && (best == null || JsonKey.compareValues(o, best) < 0))
						best = o;
				return best;
			}
		});
		define("MAX", -99, 0, Integer.MAX_VALUE, false, true, new Body() {
			public Object apply(Object[] a) {
				Object best = null;
				for (Object o : a)
					if (o != null && (best == null || JsonKey.compareValues(o, best) > 0))
						best = o;
				return best;
			}
		});
	}
}
