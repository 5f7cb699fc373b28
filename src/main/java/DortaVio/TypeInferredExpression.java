/*
 * Resolves the SQL type of an expression once and caches it. With three children, an operator
 * symbol followed by two operands, concatenation yields VARCHAR, PLUS yields VARCHAR if either
 * operand resolves to VARCHAR and DOUBLE otherwise, and any other operator yields DOUBLE. A single
 * child passes its own type through. SqlTypes then supplies the three attributes stored with the
 * type in the TypeDescriptor.
 */
package DortaVio;

import java.sql.Types;
import java.util.List;

/**
 *
 * Infers types based on whether the expression is a concatenation.
 *
 */
final class TypeInferredExpression
    extends ExpressionBase
{	
	private TypeDescriptor cachedResult;

	public TypeInferredExpression(ColumnSpec2 col,
			List<ExpressionOperand> rest) {
		super(col, "EXPR", rest);
	}

	@Override
	public TypeDescriptor resolveResult(QueryContext c) throws Exception {
		// After the first call the cached descriptor is returned and the context argument is
		// ignored, so a later context does not change the result.
		if(cachedResult == null) {
			// -99 remains for any other child count, such as 2, and is passed to getTypeAttributes
			// unchanged.
			int type = -99;
			int count = getChildCount();

			if(count == 3) { //if op exists then determine if it is concat
				// Child 0 must evaluate to a String operator symbol; the casts below depend on
				// that.
				Object op = getChild(0).evaluate(c, null);
				if(OperatorType.fromSymbol(((String)op)) == OperatorType.CONCAT)
					type = Types.VARCHAR;
				else if(OperatorType.PLUS == OperatorType.fromSymbol(((String)op)))
				{
					// For 'a' + 1 the left operand is VARCHAR, so the result is VARCHAR; for 1 + 2
					// neither operand is, giving DOUBLE.
					if(getChild(1).resolveResult(c).type == Types.VARCHAR)
						type = Types.VARCHAR;
					else if(getChild(2).resolveResult(c).type == Types.VARCHAR)
						type = Types.VARCHAR;
					else
						type = Types.DOUBLE;
				}
				else
					type = Types.DOUBLE;
			} else if(count == 1) {
				type = getChild(0).resolveResult(c).type;
			}

			int[] td = SqlTypes.getTypeAttributes(c.getOptions(), type, null, null, null, false);
			cachedResult = new TypeDescriptor(type, td[0], td[1], td[2]);
		}
		return cachedResult;
	}
    
}
