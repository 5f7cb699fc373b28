package DortaVio;

/**
 * Transformation adapter that retrieves a column from the input dataset directly.
 */

class ConstantSourceAdapter implements ValueProvider {
    /**
     * The name of this column is the key used to read values from the input reader.
     */
    private ColumnInfo2 source;
    private int columnIndex;

    /**
     * Instantiates a new instance of ConstantSourceAdapter class.
     *
     * @param ci          source column from which values are retrieved.
     * @param targetIndex column index of the existing column of the target dataset that will be
     *                    populated.
     */
    public ConstantSourceAdapter(ColumnInfo2 ci, int targetIndex) {
        source = ci;
        columnIndex = targetIndex;
    }

    /**
     * Determines whether value for the specified column has been obtained.
     *
     * @return true
     */
    @Override
    public boolean isReady() {
        // Values are read on demand, so this provider never waits for input.
        return true;
    }

    /**
     * Obtains value of the source column from the input data reader.
     *
     * @param reader       input data reader.
     * @param sourceColumn column index passed to the reader.
     * @return value of the column retrieved from the input dataset.
     * @throws Exception of an exception occurs during processing.
     */
    @Override
    public Object evaluateAt(ResultSetWrapper reader, int sourceColumn) throws Exception {
        // Looks up by the source column name and passes the index through unchanged.
        return reader.getValue(source.getName(), sourceColumn);
    }

    /**
     * Evaluates text of the item visited by the reader.
     *
     * @param reader reader that visited the item.
     * @return null value.
     * @throws Exception if an exception occurs during processing.
     */
    @Override
    public String evaluateText(ResultSetWrapper reader) throws Exception {
        // This provider has no text form; only evaluateAt delivers values.
        return null;
    }

    /**
     * Gets the column and value delivered by this value provided
     *
     * @return column descriptor of the column whose value is delivered by this value provider
     *         and the index existing column of the target dataset that source column maps to.
     */
    @Override
    public ColumnInfo2 getResult() {
        // A new descriptor on each call, pairing the target index with the source column.
        return new ColumnInfo2(columnIndex, source);
    }
}
