/*
 * Models one binary comparison in a query condition tree: it evaluates value pairs in memory and
 * also renders itself as SQL condition text. The constructor picks a ComparisonStrategy from the
 * operator, or a subquery lookup when the predicate is a SubqueryExpression, and compareValues
 * sends every value pair through that strategy to get a TriState. applyPushdown must run before
 * values are compared, because it calls the strategy's prepare step; the LIKE strategy compiles
 * its regex there. buildCondition produces a ConditionSet from the same state. Native or row-set
 * IN lists are split into grouped IN terms or equality conjunctions. Other value comparisons may
 * have unavailable sides replaced by literals or segments swapped for parameter columns, and a
 * propagation pair is attached when both sides are segments.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ComparisonCondition extends AbstractResultStatement implements Condition {
	/**
	 * Backslash serves as the LIKE escape character; replaceEscaped looks for it directly before %
	 * or _, and toRegex uses it to find escaped bracket and caret characters.
	 */
	private static char escapeChar = '\\';
	/**
	 * Matches regex metacharacters so escapeRegex can prefix each with a backslash; [ ] and ^ are
	 * included here but are unescaped again at the end of toRegex.
	 */
	private static Pattern specialCharPattern = Pattern.compile("[\\{\\}\\(\\)\\[\\]\\.\\+\\*\\?\\^\\$\\|]");
	
	private ComparisonOperator operator;
	private ComparisonStrategy strategy;
	private JoinItem source;
	private boolean forced;
	/**
	 * Stays false for IS, IS NOT, subqueries and unrecognized operators; buildCondition rewrites
	 * sides and parameters only when it is true.
	 */
	private boolean needsValue = false;
	
	/**
	 * The strategy is chosen once here, and the forced flag is combined later with the inherited
	 * one in isForced.
	 */
	public ComparisonCondition(BinaryPredicate predicate, Condition parent, JoinItem source, boolean forced) {
		super(predicate.getStatement(), parent, predicate);
		this.operator = predicate.getOperator();
		this.source = source;
		this.forced = forced;
		
		// Checked before the operator, so any subquery predicate uses SubqueryStrategy whatever
		// its operator is, and needsValue stays false.
		if (this.isSubquery()) {
			this.strategy = new SubqueryStrategy();
		}
		else {
			// CONTAINS shares EqualStrategy, so it is evaluated as exact compareTo equality.
			if (operator.equals(ComparisonOperator.EQUAL) || operator.equals(ComparisonOperator.CONTAINS)) {
				this.strategy = new EqualStrategy();
				needsValue = true;
			}
			else if (operator.equals(ComparisonOperator.BIGGER)) {
				this.strategy = new BiggerStrategy();
				needsValue = true;
			}
			else if (operator.equals(ComparisonOperator.BIGGER_EQUAL)) {
				this.strategy = new BiggerOrEqualStrategy();
				needsValue = true;
			}
			else if (operator.equals(ComparisonOperator.SMALLER)) {
				this.strategy = new SmallerStrategy();
				needsValue = true;
			}
			else if (operator.equals(ComparisonOperator.SMALLER_EQUAL)) {
				this.strategy = new SmallerOrEqualStrategy();
				needsValue = true;
			}
			else if (operator.equals(ComparisonOperator.NOT_EQUAL)) {
				this.strategy = new NotEqualStrategy();
				needsValue = true;
			}
			else if (operator.equals(ComparisonOperator.IS)) {
				this.strategy = new IsStrategy();
			}
			else if (operator.equals(ComparisonOperator.IS_NOT)) {
				this.strategy = new IsNotStrategy();
			}
			else if (operator.equals(ComparisonOperator.LIKE)) {
				this.strategy = new LikeStrategy();
				needsValue = true;
			}
			else if (operator.equals(ComparisonOperator.IN)) {
				this.strategy = new InStrategy();
				needsValue = true;
			}
			else if (operator.equals(ComparisonOperator.NOT_IN)) {
				this.strategy = new NotInStrategy();
				needsValue = true;
			}
			else
				this.strategy = new DefaultStrategy();
		}
	}
	
	public boolean needsValue() {
		return needsValue;
	}
	
	@Override
	public JoinItem getStatementOptions() {
		// May be null; hasSource and getSourceName both test for that.
		return source;
	}

	public ComparisonOperator getOperator() {
		return operator;
	}
	
	public boolean isSubquery() {
		return (getPredicate() instanceof SubqueryExpression);
	}
	
	public boolean isInOperator() {
		return (operator == ComparisonOperator.IN);
	}
	
	/** True for a negative comparison (&lt;&gt;, IS NOT, NOT IN): it gives no value to propagate. */
	public boolean isNegated() {
		return operator == ComparisonOperator.NOT_EQUAL || operator == ComparisonOperator.IS_NOT
				|| operator == ComparisonOperator.NOT_IN;
	}

	/** True when the column is compared with one value (not a list of values). */
	public boolean isSingleValued() {
		return operator != ComparisonOperator.IN && operator != ComparisonOperator.NOT_IN;
	}

	public boolean isNullTest() {
		return ((operator == ComparisonOperator.IS) || (operator == ComparisonOperator.IS_NOT));
	}

	@Override
	public void applyPushdown(PushdownContext context) throws Exception {
		// Superclass pushdown runs first, then the strategy is prepared; for LIKE this compiles
		// the pattern and throws if the right side is unresolved or null.
		super.applyPushdown(context);
		
		strategy.prepare(context.getEvalContext(), getLeftSide(), getRightSide());
		
		//
		// Check for always TRUE.
		//
		boolean alwaysTrue = (getLeftSide().isReadOnly() || getRightSide().isReadOnly()) && !hasSource() 
			&& !isForced();
		
		// A read-only side with no source, own or inherited, and no forcing fixes the result to
		// TRUE; otherwise the result is left as the superclass set it.
		if (alwaysTrue)
			setResult(TriState.TRUE);
	}
	
	@Override
	public boolean isTerminal() {
		return true;
	}
	
	@Override
	public boolean isForced() {
		// Forced if either the inherited logic or the constructor flag says so.
		return super.isForced() || forced;
	}

	@Override
	public boolean hasSource() {
		return (source != null) || super.hasSource();
	}

	@Override
	public String getSourceName() {
		// Null when there is no source or the source has no table reference.
		return (source == null) ? null : (source.getTableRef() == null) ? null : source.getTableRef().getName();
	}
	
	/**
	 * Returns early with split IN terms or IN text for subquery lists; every other path ends in
	 * one ConditionSet built from the possibly rewritten predicate, with a propagation pair.
	 */
	ConditionSet buildCondition(QueryContext queryContext, boolean lazy, TableRef2 table, SegmentMap parameters, StatusSet nonpushedColumns, EvalContext evalContext) throws Exception {
		if (lazy) {
			if (isNullTest()) {
				// A null test on a table outside the evaluation context's tables is built as a
				// non-lazy condition.
				if (!evalContext.getTables().contains(table)) {
					// Null tests on tables outside the evaluation context are not lazy.
					lazy = false;
				}
			}
		}
		
		// Null means unknown when lazy; a non-lazy condition starts as TRUE and may later become
		// false or null.
		Boolean knownResult = lazy ? null : true;
		
		if (isSubquery()) {
			StatusFlags leftSide = getLeftSide();
			StatusFlags rightSide = getRightSide();
			
			if (rightSide instanceof InList && leftSide instanceof Segment) {
				Segment segment = (Segment)leftSide;
				
				// The segment's table name must match the target table, ignoring case; otherwise
				// control falls through to the generic path.
				if (StringUtils.equalsIgnoreCase(segment.getTable().getName(), table.getName())) {
					// Setting TRUE here does not return; the generic path still formats the
					// predicate afterwards.
					if (lazy && queryContext.isRoot())
						setResult(TriState.TRUE);
					else {
						boolean whereClause = queryContext.hasClause(ClauseType.Where);
						
						// Make sure the predicate must be included.
						if (!this.isExcluded(whereClause)) {
							// Always lazy.
							boolean deferAlways = true;
							Boolean literalSupported = null;
							
							AbstractSignatureNode expA = ((BinaryPredicate)getPredicate()).getLeftValue();
							AbstractSignatureNode[] expressions = new AbstractSignatureNode[] { expA };
							
							// Check for native support.
							Object predicateHint = queryContext.resolve(getPredicate());
							
							GroupSpec groupSpec = predicateHint instanceof GroupSpec ? (GroupSpec)predicateHint : null;
							// Native support requires the query context to resolve the predicate
							// to an enabled GroupSpec.
							boolean nativeSupport = (groupSpec != null) && groupSpec.isEnabled();
							
							if (nativeSupport) {
								List<List<AbstractSignatureNode>> items = ((InList)rightSide).getItems();
								ConditionSet itemSet = buildInConditions(groupSpec, expressions, items, deferAlways, literalSupported);
								
								// A null or empty item list gives null here, so the code falls
								// back to the list's SQL text.
								if (itemSet != null)
									return itemSet;
							}
							
							String listExp = ((InList)rightSide).getSqlText();
							if (listExp == null) {
								// Keeps the expression well formed when the list has no text; with
								// a left side formatted as t.a the result is "t.a IN (NULL)",
								// flagged with literalSupported false.
								listExp = "IN (NULL)";
								literalSupported = false;
							}
							
							StringBuilder expBuf = new StringBuilder();
							expBuf.append(ExpressionFormatter.getInstance().format(expA));
							expBuf.append(" ").append(listExp);
							
							// The always-true defer flag is passed in the lazy position of the
							// ConditionSet.
							return new ConditionSet(deferAlways, expBuf.toString(), literalSupported, null);
						}
					}
				}
			}
			else if (rightSide instanceof InList && leftSide instanceof RowSet) {
				if (lazy && queryContext.isRoot())
					setResult(TriState.TRUE);
				else {
					boolean whereClause = queryContext.hasClause(ClauseType.Where);
					
					// Make sure the predicate must be included.
					if (!this.isExcluded(whereClause)) {
						// Always lazy.
						lazy = true;
						Boolean literalSupported = null;
						
						// Compile mapping expressions.
						AbstractSignatureNode[] mapExpressions = ((RowSet)leftSide).getColumns(table);
						
						if (mapExpressions != null) {
							List<List<AbstractSignatureNode>> items = ((InList)rightSide).getItems();
							// Always passes a freshly made GroupSpec, so grouping here depends
							// only on what that spec reports.
							ConditionSet itemSet = buildInConditions(new GroupSpec(GroupSpec.Mode.Ultimate, -1), mapExpressions, items, lazy, literalSupported);
							
							if (itemSet != null)
								return itemSet;
						}
						
						// Reached when there is no column mapping or the item list was empty; lazy
						// is already true, so the generic path emits the predicate with a known
						// false result.
						knownResult = false;
					}
				}
			}
		}
		else if (isInOperator()) {
			// Check for native support.
			Object predicateHint = queryContext.resolve(getPredicate());
			
			GroupSpec groupSpec = predicateHint instanceof GroupSpec ? (GroupSpec)predicateHint : null;
			boolean nativeSupport = (groupSpec != null) && groupSpec.isEnabled();
			
			if (nativeSupport) {
				AbstractSignatureNode rightExpression = ((BinaryPredicate)getPredicate()).getRightValue();
				// Only an array-literal right side is split, each value becoming a one-element
				// tuple: a IN (1, 2, 3) becomes items [[1], [2], [3]] with the single expression
				// a.
				if (rightExpression instanceof ArrayLiteral) {
					AbstractSignatureNode expA = ((BinaryPredicate)getPredicate()).getLeftValue();
					AbstractSignatureNode[] expressions = new AbstractSignatureNode[] { expA };
					
					AbstractSignatureNode[] itemTuple = ((ArrayLiteral)rightExpression).getValues();
					List<List<AbstractSignatureNode>> items = new ArrayList<List<AbstractSignatureNode>>();
					
					for (AbstractSignatureNode tupleItem : itemTuple) {
						List<AbstractSignatureNode> itemValues = new ArrayList<AbstractSignatureNode>();
						itemValues.add(tupleItem);
						
						items.add(itemValues);
					}
					
					// Unlike the subquery branches, the current lazy and knownResult values pass
					// through unchanged.
					ConditionSet itemSet = buildInConditions(groupSpec, expressions, items, lazy, knownResult);
					
					if (itemSet != null)
						return itemSet;
				}
			}
		}
			
		BinaryPredicate newPred = (BinaryPredicate)getPredicate();
		
		// Only non-lazy comparisons that need a value are rewritten; lazy ones keep the original
		// predicate text.
		if (!lazy && needsValue()) {
			// Replace unavailable segments by a constant value.
			newPred = replaceUnavailableSides(newPred, nonpushedColumns);
			
			// Replace other segments by parameters.
			newPred = substituteParameters(newPred, parameters);
			
			// Identity test: either rewrite returns the same object when it changes nothing, so a
			// new or null predicate means a substitution happened.
			if (newPred != getPredicate()) {
				lazy = true;
				
				// Predicate is "false" if we replaced the whole thing.
				knownResult = (newPred == null) ? false : null;
			}
		}
		
		// Computed for every path that reaches this point, whatever the laziness.
		PropagationPair propagationPair = derivePropagation(parameters, evalContext); 
		
		return new ConditionSet(lazy, ExpressionFormatter.getInstance().format(newPred), knownResult, propagationPair);
	}
	
	/**
	 * A side that is a non-pushed SingleSelectionTask is evaluated and replaced by a literal
	 * Range; a null key makes the whole predicate null, which buildCondition treats as false.
	 */
	private BinaryPredicate replaceUnavailableSides(BinaryPredicate predicate, StatusSet nonpushedColumns) throws Exception {
		AbstractSignatureNode leftSide = predicate.getLeftValue();
		AbstractSignatureNode rightSide = predicate.getRightValue();
		ComparisonOperator predicateOperator = predicate.getOperator();
		
		// Case where left side is not available.
		StatusFlags exp = this.getLeftSide();
		if (nonpushedColumns.contains(exp) && (exp instanceof SingleSelectionTask)) {
			JsonKey key = exp.evaluate(null);
			
			if (key.isNull())
				return null;

			leftSide = new LiteralValue(new Range(key.getSource(), key.getValue(), null));
			// Clearing predicate marks that a new BinaryPredicate must be built from the two side
			// variables.
			predicate = null;
		}
		
		// Case where right side is not available.
		exp = this.getRightSide();
		if (nonpushedColumns.contains(exp) && (exp instanceof SingleSelectionTask)) {
			JsonKey key = exp.evaluate(null);
			
			if (key.isNull())
				return null;

			rightSide = new LiteralValue(new Range(key.getSource(), key.getValue(), null));
			predicate = null;
		}
		
		return (predicate != null) ? predicate :
			new BinaryPredicate(leftSide, predicateOperator, rightSide);
	}
	
	/**
	 * All or nothing: if either side cannot be substituted, the predicate is returned unchanged.
	 */
	private BinaryPredicate substituteParameters(BinaryPredicate predicate, SegmentMap parameters) {
		if (predicate == null)
			return null;
		if ((parameters == null) || (parameters.size() == 0))
			return predicate;
		
		AbstractSignatureNode newLeftSide = substituteSide(this.getLeftSide(), predicate.getLeftValue(), parameters);
		if (newLeftSide == null)
			return predicate;
		
		AbstractSignatureNode newRightSide = substituteSide(this.getRightSide(), predicate.getRightValue(), parameters);
		if (newRightSide == null)
			return predicate;
		
		return new BinaryPredicate(newLeftSide, predicate.getOperator(), newRightSide);
	}
	
	/**
	 * A resolved segment keeps its current expression, and an unresolved one must appear in
	 * parameters, becoming a ColumnRef to the mapped segment. Any non-segment side returns null,
	 * so a comparison with a literal side is never parameter-substituted.
	 */
	private AbstractSignatureNode substituteSide(StatusFlags origSide, AbstractSignatureNode newSide, SegmentMap parameters) {
		if (origSide instanceof Segment) {
			if (origSide.isResolved())
				return newSide;
			
			Segment segment = (Segment)origSide;
			
			if (!parameters.containsKey(segment))
				return null;
			
			Segment reference = parameters.get(segment);
			
			return new ColumnRef(reference.getTable(), reference.getColumn());
		}
		
		return null;
	}
	
	/**
	 * Emits one tuple IN term: expressions [a, b] with items [[1, 2], [3, 4]] are formatted from
	 * (a, b) IN ((1, 2), (3, 4)).
	 */
	private void addInValues(List<Term> result, List<List<AbstractSignatureNode>> items, AbstractSignatureNode[] expressions, 
			boolean lazy, Boolean knownResult) throws Exception {
		
		// Create rvalue.
		ArrayLiteral[] listItems = new ArrayLiteral[items.size()];
		
		for (int i = 0; i < items.size(); i++) {
			List<AbstractSignatureNode> itemList = items.get(i);
			// Items are copied into arrays here, so the caller can clear and reuse its list
			// afterwards.
			AbstractSignatureNode[] itemExps = itemList.toArray(new AbstractSignatureNode[itemList.size()]);
			
			listItems[i] = new ArrayLiteral(itemExps);
		}
		
		ArrayLiteral rvalue = new ArrayLiteral(listItems);
		
		// Create lvalue.
		ArrayLiteral lvalue = new ArrayLiteral(expressions);
		
		// Create full expression.
		BinaryPredicate fullExp = new BinaryPredicate(lvalue, ComparisonOperator.IN, rvalue);
		
		// Read formatted expression.
		String strExp = ExpressionFormatter.getInstance().format(fullExp);
		
		Term tupleItem = new Term(lazy, strExp, knownResult, true, null);
		result.add(tupleItem);
	}
	
	private ConditionSet buildInConditions(GroupSpec groupSpec, AbstractSignatureNode[] expressions, List<List<AbstractSignatureNode>> items, boolean lazy, Boolean knownResult) throws Exception {
		// Null signals the callers to fall back to another form of the condition.
		if ((items == null) || (items.size() == 0))
			return null;

		List<Term> result = new ArrayList<Term>();
		
		if (groupSpec.isGrouped()) {
			// IN (A, B, ...),...,IN (...,X,Y)
			List<List<AbstractSignatureNode>> groups = new ArrayList<List<AbstractSignatureNode>>();
			
			for (List<AbstractSignatureNode> item : items) {
				groups.add(item);
				
				// Cuts items into chunks of the group size: five items with size 2 give terms of
				// 2, 2 and 1 items. A size below 1 never matches, so all items go into the final
				// term.
				if (groups.size() == groupSpec.getGroupSize()) {
					addInValues(result, groups, expressions, lazy, knownResult);
					groups.clear();
				}
			}
			
			if (groups.size() > 0)
				addInValues(result, groups, expressions, lazy, knownResult);
		}
		else {
			// (A=a AND B=b AND ...) OR ... OR (X=x AND Y=y AND ...)
			for (List<AbstractSignatureNode> item : items) {
				// Each tuple value i is paired with expressions[i], so a tuple longer than the
				// expressions array fails with an index error. With expressions [a, b] and item
				// [1, 2] this gives a = 1 AND b = 2; each conjunction becomes its own Term.
				AbstractSignatureNode expItem = item.get(0);
				AbstractSignatureNode expA = expressions[0];
				
				Expression fullExp = new BinaryPredicate(expA, ComparisonOperator.EQUAL, expItem);
				
				for (int i = 1; i < item.size(); i++) {
					expItem = item.get(i);
					expA = expressions[i];
					fullExp = new LogicalExpr(fullExp, LogicalOp.And, 
							new BinaryPredicate(expA, ComparisonOperator.EQUAL, expItem));
				}

				// Read formatted expression.
				String strExp = ExpressionFormatter.getInstance().format(fullExp);
				
				Term tupleItem = new Term(lazy, strExp, knownResult, true, null);
				result.add(tupleItem);
			}
		}
		
		return new ConditionSet(result);
	}
	
	private PropagationPair derivePropagation(SegmentMap parameters, EvalContext evalContext) throws Exception {
		Segment origSegment = null;
		Segment targetSegment = null;

		// Propagation is skipped entirely when the evaluation context's options are disabled.
		if (!evalContext.getOptions().isEnabled())
			return null;
		
		// Only propagate if both sides are segments and one of them is resolved.
		if (this.getLeftSide() instanceof Segment && this.getRightSide() instanceof Segment) {
			Segment leftSegment = (Segment)this.getLeftSide();
			Segment rightSegment = (Segment)this.getRightSide();
			
			// The right side is preferred when both are resolved; derived segments are never
			// targets.
			if (rightSegment.isResolved() && !(rightSegment instanceof DerivedSegment)) {
				targetSegment = rightSegment;
				origSegment = leftSegment;
			}
			else if (leftSegment.isResolved() && !(leftSegment instanceof DerivedSegment)) {
				targetSegment = leftSegment;
				origSegment = rightSegment;
			}
		}
		
		if (targetSegment != null) {
			// Builds a filter on the resolved target segment with the same operator and the
			// ValuePropagation marker, paired below with the other segment.
			RangeFilter newPredicate = new RangeFilter(new QueryNode(targetSegment), operator, Value.ValuePropagation);
			
			ConditionList predList = new ConditionList();
			predList.add(newPredicate);
			
			// Check for segment mapping.
			if (parameters != null) {
				// The origin is remapped through parameters, so propagation refers to the
				// substituted segment.
				if (parameters.containsKey(origSegment))
					origSegment = parameters.get(origSegment);
			}
			
			return new PropagationPair(new QueryNode(origSegment), predList);
		}
		
		return null;
	}
	
	/**
	 * Disabling the short-circuit lets null values reach evaluate, so an IS test gives TRUE or
	 * FALSE from compareTo instead of UNKNOWN.
	 */
	private class IsStrategy extends EqualStrategy {
		@Override
		protected boolean shortCircuit(JsonKey value1, JsonKey value2) {
			return false;
		}
	}
	
	private class IsNotStrategy extends NotEqualStrategy {
		@Override
		protected boolean shortCircuit(JsonKey value1, JsonKey value2) {
			return false;
		}
	}
	
	/**
	 * Looks only at the first value: FALSE when it is null, TRUE otherwise, never UNKNOWN.
	 */
	private class NullStrategy extends ComparisonStrategy {
		@Override
		protected boolean shortCircuit(JsonKey value1, JsonKey value2) {
			return false;
		}
		
		@Override
		protected TriState evaluate(JsonKey value1, JsonKey value2) {
			if (value1.isNull())
				return TriState.FALSE;
			else
				return TriState.TRUE;
		}
	}
	
	/**
	 * Never returns UNKNOWN: a null first value gives FALSE, and a list that is not a
	 * CriteriaGroup never contains anything.
	 */
	private class InStrategy extends ComparisonStrategy {
		@Override
		protected boolean shortCircuit(JsonKey value1, JsonKey value2) {
			return false;
		}
		
		protected boolean containsValue(JsonKey value1, JsonKey value2) {
			if (!(value2 instanceof CriteriaGroup))
				return false;
			
			CriteriaGroup group = (CriteriaGroup)value2;
			
			// A group is compared whole against the list; a scalar is searched item by item with
			// compareTo.
			if (value1 instanceof CriteriaGroup) {
				return (((CriteriaGroup)value1).compareTo(group) == 0);
			}
			else {
				for (JsonKey item : group) {
					if (item.compareTo(value1) == 0)
						return true;
				}
			}
			
			return false;
		}
		
		@Override
		protected TriState evaluate(JsonKey value1, JsonKey value2) {
			if (value1.isNull())
				return TriState.FALSE;
			else
				return containsValue(value1, value2) ? TriState.TRUE : TriState.FALSE;
		}
	}
	
	/**
	 * UNKNOWN only when the lookup map itself is null; a null first value still gives FALSE
	 * through the inherited evaluate, and membership uses containsKey on the value cast to
	 * LookupMap.
	 */
	private class SubqueryStrategy extends InStrategy {
		@Override
		protected boolean shortCircuit(JsonKey value1, JsonKey value2) {
			return (value2.isNull());
		}
		
		@Override
		protected boolean containsValue(JsonKey value1, JsonKey value2) {
			return ((LookupMap)value2).containsKey(value1);
		}
	}
	
	/**
	 * A null first value gives FALSE here too, not TRUE.
	 */
	private class NotInStrategy extends InStrategy {
		@Override
		protected TriState evaluate(JsonKey value1, JsonKey value2) {
			if (value1.isNull())
				return TriState.FALSE;
			else
				return containsValue(value1, value2) ? TriState.FALSE : TriState.TRUE;
		}
	}
	
	/**
	 * Null on either side is caught by the base short-circuit and yields UNKNOWN.
	 */
	private class EqualStrategy extends ComparisonStrategy {
		@Override
		protected TriState evaluate(JsonKey value1, JsonKey value2) {
			return value1.compareTo(value2) == 0 ? TriState.TRUE : TriState.FALSE;
		}
	}
	
	private class NotEqualStrategy extends ComparisonStrategy {
		@Override
		protected TriState evaluate(JsonKey value1, JsonKey value2) {
			return value1.compareTo(value2) == 0 ? TriState.FALSE : TriState.TRUE;
		}
	}
	
	private class BiggerStrategy extends ComparisonStrategy {
		@Override
		protected TriState evaluate(JsonKey value1, JsonKey value2) {
			return value1.compareTo(value2) > 0 ? TriState.TRUE : TriState.FALSE;
		}
	}
	
	private class BiggerOrEqualStrategy extends ComparisonStrategy {
		@Override
		protected TriState evaluate(JsonKey value1, JsonKey value2) {
			return value1.compareTo(value2) >= 0 ? TriState.TRUE : TriState.FALSE;
		}
	}
	
	private class SmallerStrategy extends ComparisonStrategy {
		@Override
		protected TriState evaluate(JsonKey value1, JsonKey value2) {
			return value1.compareTo(value2) < 0 ? TriState.TRUE : TriState.FALSE;
		}
	}
	
	private class SmallerOrEqualStrategy extends ComparisonStrategy {
		@Override
		protected TriState evaluate(JsonKey value1, JsonKey value2) {
			return value1.compareTo(value2) <= 0 ? TriState.TRUE : TriState.FALSE;
		}
	}
	
	private class LikeStrategy extends ComparisonStrategy {
		private Pattern pattern;
		
		private String escapeRegex(String exp) {
			return specialCharPattern.matcher(exp).replaceAll("\\\\$0");
		}
		
		/**
		 * Replaces unescaped occurrences and keeps escaped ones as literal characters without the
		 * backslash: "a%b\%c" with % becoming .* gives "a.*b%c".
		 */
		private String replaceEscaped(String exp, String origChar, String replChar) {
			int pos = exp.indexOf(escapeChar + origChar);
			
			if (pos >= 0) {
				String part1 = exp.substring(0, pos).replace(origChar, replChar);
				String part2 = replaceEscaped(exp.substring(pos + 2), origChar, replChar);
				
				return part1 + origChar + part2;
			}
			else
				return exp.replace(origChar, replChar);
		}
		
		/**
		 * For "[ab]%", escaping gives "\[ab\]%", % becomes ".*", unescaping the brackets gives
		 * "[ab].*", and the result is "^[ab].*$".
		 */
		private String toRegex(String pattern) {
			// Escape the existing special characters.
			pattern = escapeRegex(pattern);
			
			// Replace LIKE-specific expressions.
			pattern = replaceEscaped(pattern, "%", ".*");
			pattern = replaceEscaped(pattern, "_", ".");

			// Restore the character class symbols.
			pattern = pattern.replace(escapeChar + "[", "[");
			pattern = pattern.replace(escapeChar + "]", "]");
			pattern = pattern.replace(escapeChar + "^", "^");
			
			return "^" + pattern + "$";
		}
		
		@Override
		public void setup(EvalContext evalContext, StatusFlags leftSide, StatusFlags rightSide) throws Exception {
			if (!rightSide.isResolved() || rightSide.isNull())
				throw new Exception("Absent LIKE pattern");
			
			// Case-insensitive, and DOTALL lets % and _ also match line breaks.
			this.pattern = Pattern.compile(toRegex(rightSide.getValue().toString()), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		}
		
		@Override
		protected boolean shortCircuit(JsonKey value1, JsonKey value2) {
			// Only a null tested value short-circuits; the right value is ignored because the
			// pattern was compiled in setup.
			return value1.isNull();
		}
		
		@Override
		protected TriState evaluate(JsonKey key1, JsonKey key2) {
			String value = key1.getValue().toString();
			
			boolean result = pattern.matcher(value).matches();
			
			return result ? TriState.TRUE : TriState.FALSE;
		}
	}
	
	private class DefaultStrategy extends ComparisonStrategy {
		@Override
		protected TriState evaluate(JsonKey value1, JsonKey value2) {
			// Unrecognized operator.
			return TriState.UNKNOWN;
		}
	}

	/**
	 * compare runs shortCircuit first and returns UNKNOWN when it holds, otherwise evaluate;
	 * prepare forwards to setup, an empty hook that LIKE overrides.
	 */
	private abstract class ComparisonStrategy {
		protected boolean shortCircuit(JsonKey value1, JsonKey value2) {
			return (value1.isNull() || value2.isNull());
		}
		
		public Outcome compare(JsonKey value1, JsonKey value2) {
         if (shortCircuit(value1, value2))
        	 return TriState.UNKNOWN;

         return evaluate(value1, value2);
      }
		
		protected abstract TriState evaluate(JsonKey value1, JsonKey value2);
		
		public void prepare(EvalContext evalContext, StatusFlags leftSide, StatusFlags rightSide) throws Exception {
			setup(evalContext, leftSide, rightSide);
		}
		
		public void setup(EvalContext evalContext, StatusFlags leftSide, StatusFlags rightSide) throws Exception {
		}
	}

	@Override
	protected JsonKey compareValues(JsonKey value1, JsonKey value2) {
		// Every in-memory comparison goes through the strategy chosen in the constructor, and
		// compareValuesAlt gives the same result.
		Outcome outcome = strategy.compare(value1, value2);
		
		return outcome;
	}
	
	@Override
	protected JsonKey compareValuesAlt(JsonKey value1, JsonKey value2) {
		return compareValues(value1, value2);
	}
}
