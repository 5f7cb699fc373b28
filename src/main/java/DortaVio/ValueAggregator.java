package DortaVio;

import java.math.BigDecimal;
import java.util.List;

/**
 * Aggregates collected values: the kind of aggregate is given by number
 * (COUNT, SUM, AVG, MIN, MAX); NULL values are skipped.
 */
class ValueAggregator {

	public static final int COUNT = 0;
	public static final int SUM = 1;
	public static final int AVG = 2;
	public static final int MIN = 3;
	public static final int MAX = 4;

	public JsonKey aggregate(List<JsonKey> items, int kind) throws SqlException {
		int n = 0;
		BigDecimal sum = BigDecimal.ZERO;
		JsonKey best = null;
		for (JsonKey k : items) {
			if (k == null || k.isNull())
				continue;
			n++;
			switch (kind) {
			case SUM:
			case AVG:
				sum = sum.add(new BigDecimal(k.getValue().toString().trim()));
				break;
			case MIN:
				if (best == null || k.compareTo(best) < 0)
					best = k;
				break;
			case MAX:
				if (best == null || k.compareTo(best) > 0)
					best = k;
				break;
			default:
				break;
			}
		}
		switch (kind) {
		case COUNT:
			return new ColumnValue(Integer.valueOf(n), java.sql.Types.INTEGER);
		case SUM:
			return new ColumnValue(n == 0 ? null : (Object) Double.valueOf(sum.doubleValue()), java.sql.Types.DOUBLE);
		case AVG:
			return new ColumnValue(n == 0 ? null : (Object) Double.valueOf(sum.doubleValue() / n), java.sql.Types.DOUBLE);
		case MIN:
		case MAX:
			return best == null ? new ColumnValue((Object) null) : best;
		default:
			throw new SqlException("SqlException", "Unknown aggregate: " + kind + ".");
		}
	}
}
