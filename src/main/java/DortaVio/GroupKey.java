package DortaVio;

/**
 * The key of a GROUP BY group: the row of the values of the grouping
 * expressions, compared value by value.
 */
public interface GroupKey {
}
