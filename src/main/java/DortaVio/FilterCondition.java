package DortaVio;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for values for sorting and filtering.
 *
 */
public class FilterCondition {
    //==========================================================================
    //======================== Public static fields ============================
    //==========================================================================
    public static final String EQ         = "=";
    public static final String NOT_EQUAL  = "<>";
    public static final String GREATER    = ">";
    public static final String LESS       = "<";
    public static final String GREATER_EQUAL = ">=";
    public static final String LESS_EQUAL    = "<=";
    public static final String LIKE          = "LIKE";

    public static final String WILDCARD_MANY = "%";
    public static final String WILDCARD_ONE  = "\\u003F";

    //==========================================================================
    //======================== Private static fields ===========================
    //==========================================================================
    private static final String PATTERN_START    = "^";
    private static final String PATTERN_END      = "$";
    private static final String ANY_SEQUENCE_REGEX = "(.|\n)*";
    private static final String ANY_CHAR_REGEX     = "(.|\n)?";

    //==========================================================================
    //======================== Private fields ==================================
    //==========================================================================
	private int type;
    private String operator  = EQ;
    private String operand   = "";

    //==========================================================================
    //======================== Public getters/setters ==========================
    //==========================================================================
    /**
     * Returns column id for filter condition.
     *
     * @return int value.
     */
    public int getType()
    {
        return type;
    }

    /**
     * Returns operator (=, <>, <, >, <=, >= or LIKE) for filter condition.
     *
     * @return String value.
     */
    public String getOperator()
    {
        return operator;
    }

    /**
     * Returns operand for filter condition.
     *
     * @return String value.
     */
    public String getOperand()
    {
        return operand;
    }

    /**
     * Sets column id for filter condition.
     *
     * @param value int value.
     */
    public void setType(int value)
    {
        type = value;
    }

    /**
     * Sets operator (=, <>, <, >, <=, >= or LIKE) for filter condition.
     *
     * @param value String value.
     */
    public void setOperator(String value)
    {
        operator = value;
    }

    /**
     * Sets operand for filter condition.
     *
     * @param value String value.
     */
    public void setOperand(String value)
    {
        operand = value;
    }

    //==========================================================================
    //======================== Constructors ====================================
    //==========================================================================
    /**
     * Default constructor.
     */
    FilterCondition()
    {
    }

    /**
     * Constructor with the column index and condition operator (=)
     *
     * @param type int. Column to filter.
     * @param operand String.
     */
    public FilterCondition(
        int    type,
        String operand
    ) {
        this.type = type;
        this.operand = operand;
    }

    public FilterCondition(
            int    type,
            String operator,
            String operand
    ) {
        this.type = type;
        this.operator = operator;
        this.operand = operand;
    }

    //==========================================================================
    //======================== Public methods ==================================
    //==========================================================================
    /**
     * Checks the String value to filter condition.
     *
     * @param cellStringValue String. The String value to check.
	 *
     * @return boolean. Return true if it matches.
     */
    public boolean matches2(String cellStringValue, Hashtable ctx) throws SqlException {
        if (LIKE.equals(this.operator)) {
            if (cellStringValue == null) {
                cellStringValue = "";
            }
			String replace = StringUtils.replace(operand, WILDCARD_MANY, ANY_SEQUENCE_REGEX);
            String filterString = StringUtils.replace(replace, WILDCARD_ONE, ANY_CHAR_REGEX);
            String regexString = PATTERN_START + filterString + PATTERN_END;
            Pattern pattern = Pattern.compile(regexString);
            Matcher matcher = pattern.matcher(cellStringValue);
            return matcher.matches();
        }

		// otherwise we have a relation
		int matched = ComparisonUtils.compare(operand, cellStringValue, ctx);

		if (EQ.equals(this.operator)) {
			return matched==0;
			
		} else if (NOT_EQUAL.equals(this.operator)) {
			return matched!=0;
			
		} else if (GREATER.equals(this.operator)) {
				return matched < 0;
				
		} else if (LESS.equals(this.operator)) {
				return matched > 0;
				
		} else if (GREATER_EQUAL.equals(this.operator)) {
				return matched <= 0;
				
		} else if (LESS_EQUAL.equals(this.operator)) {
				return matched >= 0;
        }

		throw new HttpRuntimeException("Invalid operator " + this.operator);
	}	  
}
