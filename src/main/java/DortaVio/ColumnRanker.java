package DortaVio;

/**
 * Ranks columns for a choice: 0 for the best match, higher for worse ones,
 * negative for columns that do not qualify.
 */
public interface ColumnRanker<T> {

	int rank(T column);
}
