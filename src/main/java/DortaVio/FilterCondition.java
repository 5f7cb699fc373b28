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
    public static final String WILDCARD_ONE  = "?";

    //==========================================================================
    //======================== Private static fields ===========================
    //==========================================================================
    private static final String PATTERN_START    = "^";
    private static final String PATTERN_END      = "$";
    /**
     * '.' does not match line terminators by default, so '\n' is added and '%' can span lines.
     */
    private static final String ANY_SEQUENCE_REGEX = "(.|\n)*";
    /**
     * '?' matches zero or one character, so the pattern "a?" also matches "a".
     */
    private static final String ANY_CHAR_REGEX     = "(.|\n)?";

    //==========================================================================
    //======================== Private fields ==================================
    //==========================================================================
	private int type;
    /**
     * The operator defaults to EQ, so the two-argument constructor builds an equality test.
     */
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

    /**
     * Turns a LIKE operand into a regex. Literal runs are quoted, so "a.b%" gives \Qa.b\E followed
     * by (.|\n)*, and the '.' matches only a dot.
     */
    private static String toRegex(String value) {
        StringBuilder sb = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            String regex = null;
            if (value.startsWith(WILDCARD_MANY, i)) {
                regex = ANY_SEQUENCE_REGEX;
            } else if (value.startsWith(WILDCARD_ONE, i)) {
                regex = ANY_CHAR_REGEX;
            }
            if (regex == null) {
                literal.append(value.charAt(i));
                continue;
            }
            if (literal.length() > 0) {
                sb.append(Pattern.quote(literal.toString()));
                literal.setLength(0);
            }
            sb.append(regex);
        }
        if (literal.length() > 0) {
            sb.append(Pattern.quote(literal.toString()));
        }
        return sb.toString();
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
        // Operators compare case-sensitively, so "like" is not treated as LIKE.
        if (LIKE.equals(this.operator)) {
            // A null cell is matched as an empty string, so "%" still matches it.
            if (cellStringValue == null) {
                cellStringValue = "";
            }
            String filterString = toRegex(operand);
            String regexString = PATTERN_START + filterString + PATTERN_END;
            Pattern pattern = Pattern.compile(regexString);
            Matcher matcher = pattern.matcher(cellStringValue);
            return matcher.matches();
        }

		// otherwise we have a relation
		int matched = ComparisonUtils.compare(operand, cellStringValue, ctx);

		// compare takes the operand first, so the signs below are reversed. GREATER is true when
		// matched < 0, meaning the cell sorts after the operand.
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

		// Any other operator, null included, ends here after the comparison has already run.
		throw new HttpRuntimeException("Invalid operator " + this.operator);
	}	  
}
