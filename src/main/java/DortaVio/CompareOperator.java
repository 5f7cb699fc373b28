package DortaVio;

/**
 * This enum encodes compare operators. 
 */
public enum CompareOperator {
    /**
     * The constant order fixes each ordinal(), so inserting or reordering constants shifts those
     * values.
     */
    NONE, EQUAL, BIGGER_EQUAL, BIGGER, SMALLER_EQUAL, SMALLER, NOT_EQUAL, IS_NOT, IS, FALSE, LIKE, IN, NOT_IN, CONTAINS, CUSTOM;

}
