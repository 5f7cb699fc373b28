package DortaVio;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Applies the arithmetic, concatenation and bitwise operators of an expression to two typed
 * values. A null operand gives null; integers stay integers, decimals stay decimals, other
 * numbers become doubles, and + with a string operand concatenates.
 */
public class OperatorEvaluator {

    public static Range apply(OperatorType operator, Range left, Range right) throws Exception {
        if (left == null || right == null || left.getType() == DataType.NULL || right.getType() == DataType.NULL
            || left.getValue() == null || right.getValue() == null) {
            return new Range(DataType.NULL, null);
        }
        Object a = left.getValue();
        Object b = right.getValue();
        if (operator == OperatorType.CONCAT
            || (operator == OperatorType.PLUS && (left.getType() == DataType.STRING || right.getType() == DataType.STRING))) {
            return new Range(DataType.STRING, Converter.asString(a, "") + Converter.asString(b, ""));
        }
        if (isIntegral(left.getType()) && isIntegral(right.getType())) {
            long x = Converter.toLong(a, 0);
            long y = Converter.toLong(b, 0);
            long result;
            if (operator == OperatorType.PLUS) {
                result = x + y;
            } else if (operator == OperatorType.MINUS) {
                result = x - y;
            } else if (operator == OperatorType.MULTIPLY) {
                result = x * y;
            } else if (operator == OperatorType.DIVIDE) {
                checkDivisor(y == 0);
                result = x / y;
            } else if (operator == OperatorType.MODULUS) {
                checkDivisor(y == 0);
                result = x % y;
            } else if (operator == OperatorType.BitwiseAND) {
                result = x & y;
            } else {
                throw unsupported(operator);
            }
            boolean isLong = left.getType() == DataType.LONG || right.getType() == DataType.LONG;
            if (!isLong && result >= Integer.MIN_VALUE && result <= Integer.MAX_VALUE) {
                return new Range(DataType.INTEGER, Integer.valueOf((int) result));
            }
            return new Range(DataType.LONG, Long.valueOf(result));
        }
        if (operator == OperatorType.BitwiseAND) {
            return new Range(DataType.LONG, Long.valueOf(Converter.toLong(a, 0) & Converter.toLong(b, 0)));
        }
        if (isDecimal(left.getType()) || isDecimal(right.getType())) {
            if (!isFloating(left.getType()) && !isFloating(right.getType())) {
                BigDecimal x = new BigDecimal(Converter.asString(a, "0").trim());
                BigDecimal y = new BigDecimal(Converter.asString(b, "0").trim());
                BigDecimal result;
                if (operator == OperatorType.PLUS) {
                    result = x.add(y);
                } else if (operator == OperatorType.MINUS) {
                    result = x.subtract(y);
                } else if (operator == OperatorType.MULTIPLY) {
                    result = x.multiply(y);
                } else if (operator == OperatorType.DIVIDE) {
                    checkDivisor(y.signum() == 0);
                    result = x.divide(y, MathContext.DECIMAL128);
                } else if (operator == OperatorType.MODULUS) {
                    checkDivisor(y.signum() == 0);
                    result = x.remainder(y);
                } else {
                    throw unsupported(operator);
                }
                return new Range(DataType.DECIMAL, result);
            }
        }
        double x = Converter.toDouble(a, 0);
        double y = Converter.toDouble(b, 0);
        double result;
        if (operator == OperatorType.PLUS) {
            result = x + y;
        } else if (operator == OperatorType.MINUS) {
            result = x - y;
        } else if (operator == OperatorType.MULTIPLY) {
            result = x * y;
        } else if (operator == OperatorType.DIVIDE) {
            checkDivisor(y == 0);
            result = x / y;
        } else if (operator == OperatorType.MODULUS) {
            checkDivisor(y == 0);
            result = x % y;
        } else {
            throw unsupported(operator);
        }
        return new Range(DataType.DOUBLE, Double.valueOf(result));
    }

    private static boolean isIntegral(DataType type) {
        return type == DataType.INTEGER || type == DataType.LONG || type == DataType.SHORT || type == DataType.BYTE;
    }

    private static boolean isDecimal(DataType type) {
        return type == DataType.DECIMAL || type == DataType.NUMBER;
    }

    private static boolean isFloating(DataType type) {
        return type == DataType.DOUBLE || type == DataType.FLOAT;
    }

    private static void checkDivisor(boolean zero) throws SqlException {
        if (zero) {
            throw new SqlException("Function", "Divide by zero error encountered.");
        }
    }

    private static SqlException unsupported(OperatorType operator) {
        return new SqlException("Function", "The operator " + operator + " is not supported in expressions.");
    }
}
