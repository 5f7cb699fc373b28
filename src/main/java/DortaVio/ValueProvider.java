package DortaVio;

/**
 * <p>Provides a value for a result set.</p>
 *
 */
interface ValueProvider {
    /**
     * Is the value ready to be retrieved?
     */
    boolean isReady();

    /**
     * Return the calculated value.
     */
    Object evaluateAt(ResultSetWrapper resultSet,
        int agg) throws Exception;

    /**
     * Return the calculated value.
     */
    String evaluateText(ResultSetWrapper resultSet)
        throws Exception;

    /**
     * Return the column information of the result.
     */
    ColumnInfo2 getResult() throws Exception;
}
