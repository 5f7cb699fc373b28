package DortaVio;

/**
 * The marker of the results that hold one result set only (a cursor over several results checks for it).
 */
public interface ResultSet2 {
}
