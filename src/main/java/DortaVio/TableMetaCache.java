package DortaVio;

/**
 * The table metadata the WHERE planner reads while it works out the value
 * ranges of the filtered columns.
 */
public interface TableMetaCache {
}
