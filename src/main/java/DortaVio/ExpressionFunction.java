/*
 * Implements the EXPR function, which accepts either one argument or three. With three, the first
 * is operator text that parseOperator maps to an OperatorType, and OperatorEvaluator applies it to
 * the other two after they are turned into Range values. With one, a string is parsed and
 * evaluated as an expression, and any other value is returned unchanged. resolveType predicts the
 * result's SQL type from the same argument shapes without evaluating anything.
 */
package DortaVio;

import java.sql.Types;

public class ExpressionFunction extends AbstractFunction {
    public static final String EXPRESSION_NAME = "EXPR";
    /**
     * Reported by isNullPropagating; the no-argument constructor sets it to false.
     */
    private boolean nullPropagating;

    public ExpressionFunction() {
        this(false);
    }

    public ExpressionFunction(boolean nullPropagating2) {
        super("EXPR", -99, 1, 3);
        this.nullPropagating = nullPropagating2;
    }

    @Override
    public boolean isNullPropagating() {
        return this.nullPropagating;
    }

    /**
     * Only these seven exact strings are accepted. Anything else, including an empty string,
     * throws an invalid-syntax error that names the operator.
     */
    public static OperatorType parseOperator(String operator) throws Exception {
        if (operator.equals("||")) {
            return OperatorType.CONCAT;
        }
        if (operator.equals("+")) {
            return OperatorType.PLUS;
        }
        if (operator.equals("-")) {
            return OperatorType.MINUS;
        }
        if (operator.equals("*")) {
            return OperatorType.MULTIPLY;
        }
        if (operator.equals("/")) {
            return OperatorType.DIVIDE;
        }
        if (operator.equals("%")) {
            return OperatorType.MODULUS;
        }
        if (operator.equals("&")) {
            return OperatorType.BitwiseAND;
        }
        throw ErrorFactory.createException("Function", ErrorFactory.formatMessage("Invalid expression syntax {0}.", new Object[]{operator}), new Object[0]);
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public Object evaluate(FunctionContext Function, Object[] params) throws Exception {
        checkParameters(params);
        if (params.length == 3) {
            Range r2;
            // A null operator becomes an empty string, which parseOperator then rejects.
            OperatorType operator = parseOperator(params[0] != null ? params[0] + "" : "");
            // Null operands become NULL-typed ranges, so OperatorEvaluator decides what a null
            // operand produces.
            Range r1 = isNull(params[1]) ? new Range(DataType.NULL, null) : TableRefCollector.toRange(params[1]);
            if (isNull(params[2])) {
                r2 = new Range(DataType.NULL, null);
            } else {
                r2 = TableRefCollector.toRange(params[2]);
            }
            Range result = OperatorEvaluator.apply(operator, r1, r2);
            // A NULL-typed result is returned as Java null instead of as a Range value.
            if (result.getType() == DataType.NULL) {
                return null;
            }
            return result.getValue();
        } else if (!(params[0] instanceof String)) {
            return params[0];
        } else {
            String expr = (String) params[0];
            if (StringUtils.isNullOrEmpty(expr)) {
                return expr;
            }
            try {
                return ExpressionNode.parse(expr).evaluate(null);
            } catch (EvaluationException expException) {
                String errMessage = "";
                // The caret line is added only for a positive position. Position p puts p-1 spaces
                // before the caret, so position 5 places it under the fifth character of expr.
                if (expException.getPosition() > 0) {
                    // Show the expression on its own line with a caret under the error position
                    errMessage = errMessage + StringUtils.LINE_SEPARATOR;
                    errMessage = errMessage + expr;
                    errMessage = errMessage + StringUtils.LINE_SEPARATOR;
                    for (int i = 0; i < expException.getPosition() - 1; i++) {
                        errMessage = errMessage + " ";
                    }
                    errMessage = errMessage + "^";
                }
                throw ErrorFactory.createException("Function", ErrorFactory.formatMessage("Invalid expression syntax {0}.", new Object[]{errMessage}), new Object[0]);
            }
        }
    }

    @Override
    public CryptoParams resolveType(CryptoParams[] args) throws Exception {
        int type = -99;
        // Three arguments with a constant operator: CONCAT gives VARCHAR. PLUS gives VARCHAR if
        // either operand's getNonce type code or getKey data type is VARCHAR, and DOUBLE
        // otherwise. Every other operator gives DOUBLE.
        if (args.length == 3 && args[0].getNonce() != null) {
            OperatorType op;
            try {
                op = parseOperator(args[0].getNonce().getText((String) null));
            } catch (Exception exception) {
                // A parse failure is rethrown as SqlException carrying the original message.
                throw new SqlException("", StringUtils.getMessage(exception));
            }
            if (op == OperatorType.CONCAT) {
                type = Types.VARCHAR;
            } else if (op == OperatorType.PLUS) {
                if ((args[1].getNonce() != null && args[1].getNonce().getTypeCode() == Types.VARCHAR) || (args[2].getNonce() != null && args[2].getNonce().getTypeCode() == Types.VARCHAR)) {
                    type = Types.VARCHAR;
                } else if (args[1].getKey() == null || args[1].getKey().getDataType() != Types.VARCHAR) {
                    if (args[2].getKey() == null) {
                        type = Types.DOUBLE;
                    } else if (args[2].getKey().getDataType() == Types.VARCHAR) {
                        type = Types.VARCHAR;
                    } else {
                        type = Types.DOUBLE;
                    }
                } else {
                    type = Types.VARCHAR;
                }
            } else {
                type = Types.DOUBLE;
            }
        } else if (args.length == 1 && args[0].getKey() != null) {
            // One argument with getKey set takes that data type; every other shape keeps the
            // initial -99.
            type = args[0].getKey().getDataType();
        }
        // Wraps the computed type in column metadata that uses the function's name for both name
        // fields.
        return new AggregateResult(new ColumnMeta(-1, "", "", "", "", getName(), getName(), type, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null), null);
    }
}
