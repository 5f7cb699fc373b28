package DortaVio;

/**
 * The expr formatter: applies an arithmetic operator to the attribute value and the parameter.
 */
public class ExprFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(operator, operand)]' desc='Returns the result of the attribute value, the operator (+, -, *, /, % or || to concatenate) and the operand.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='operator' desc='The operator: +, -, *, /, % or ||.' required='true' />" +
                "<input name='operand' desc='The right operand.' required='true' />" +
                "<output desc='The result of the expression.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 2) {
            throw new SqlException(StringUtils.nameOf(this), "You must set two parameters.");
        }
        String op = params[0].trim();
        if (op.equals("||")) {
            return value + params[1];
        }
        double left = StringUtils.parseDouble(value, 0.0);
        double right = StringUtils.parseDouble(params[1], 0.0);
        if (op.equals("+")) {
            return StringUtils.formatDouble(left + right);
        } else if (op.equals("-")) {
            return StringUtils.formatDouble(left - right);
        } else if (op.equals("*")) {
            return StringUtils.formatDouble(left * right);
        } else if (op.equals("/") || op.equals("%")) {
            if (right == 0) {
                throw new SqlException(StringUtils.nameOf(this), "Division by zero.");
            }
            return StringUtils.formatDouble(op.equals("/") ? left / right : left % right);
        }
        throw new SqlException(StringUtils.nameOf(this), "Invalid expression syntax " + op + ".");
    }
}
