package DortaVio;

/**
 * A subquery used as a select item.
 */
public interface SubqueryColumn {
}
