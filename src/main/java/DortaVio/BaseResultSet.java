package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the conditions the engine evaluates on rows: a predicate of the
 * statement with its two sides, its parent condition, and its result when
 * the planner already knows it. A row is evaluated by comparing the values
 * of the two sides; the subclass says how they compare.
 */
public abstract class BaseResultSet {

	private final String statement;
	private Condition parent;
	private Expression predicate;
	private StatusFlags leftSide;
	private StatusFlags rightSide;
	private TriState result;
	private boolean excludedFromWhere = false;
	private boolean excludedFromJoin = false;

	protected BaseResultSet(String statement, Condition parent) {
		this.statement = statement;
		this.parent = parent;
	}

	/** The text of the statement the condition belongs to. */
	public String getStatement() {
		return statement;
	}

	/** The parent condition, or null at the top. */
	public Condition getParentCondition() {
		return parent;
	}

	public void setParentCondition(Condition parent) {
		this.parent = parent;
	}

	/** Binds the predicate the condition evaluates. */
	protected void bindExpression(Expression predicate) {
		this.predicate = predicate;
	}

	/** The predicate the condition evaluates. */
	public Expression getPredicate() {
		return predicate;
	}

	/** Binds the two sides of the comparison. */
	public void setSides(StatusFlags left, StatusFlags right) {
		this.leftSide = left;
		this.rightSide = right;
	}

	/** The two sides of the comparison (those that are set). */
	public List<StatusFlags> getChildren() {
		List<StatusFlags> sides = new ArrayList<StatusFlags>();
		if (leftSide != null)
			sides.add(leftSide);
		if (rightSide != null)
			sides.add(rightSide);
		return sides;
	}

	/** Replaces one side of the comparison. */
	public void replaceChild(StatusFlags original, StatusFlags replacement) {
		if (leftSide == original)
			leftSide = replacement;
		else if (rightSide == original)
			rightSide = replacement;
	}

	public StatusFlags getLeftSide() {
		return leftSide;
	}

	public StatusFlags getRightSide() {
		return rightSide;
	}

	/** Fixes the result of the condition for every row. */
	public void setResult(TriState result) {
		this.result = result;
	}

	/** The fixed result, or null when rows decide. */
	public TriState getResult() {
		return result;
	}

	/** Marks the condition as left out of the pushed WHERE (or join) clause. */
	public void setExcluded(boolean whereClause, boolean excluded) {
		if (whereClause)
			excludedFromWhere = excluded;
		else
			excludedFromJoin = excluded;
	}

	/** True when the condition is left out of the pushed WHERE (or join) clause. */
	public boolean isExcluded(boolean whereClause) {
		return whereClause ? excludedFromWhere : excludedFromJoin;
	}

	/** True when the condition must be evaluated even if it looks constant. */
	public boolean isForced() {
		return false;
	}

	/** True when the condition belongs to a join source. */
	public boolean hasSource() {
		return false;
	}

	/** The name of the table of the join source, or null. */
	public String getSourceName() {
		return null;
	}

	/** True for conditions without sub-conditions. */
	public boolean isTerminal() {
		return false;
	}

	/** The text shown for the condition. */
	public String getDisplayName() {
		return predicate == null ? statement : String.valueOf(predicate);
	}

	/** The name of the condition as a result column (its SQL type: a condition gives BOOLEAN). */
	public String getTypeName() {
		return "BOOLEAN";
	}

	/** The label of the condition as a result column: its text. */
	public String getSqlType() {
		return getDisplayName();
	}

	/** The metadata of the condition as a result column. */
	protected abstract ColumnInfo2 createResultMeta(int position, int type);

	/** Prepares both sides for evaluation. */
	public void applyPushdown(PushdownContext context) throws Exception {
		if (leftSide != null)
			leftSide.prepare(context);
		if (rightSide != null)
			rightSide.prepare(context);
	}

	/**
	 * Evaluates the condition on a row: the fixed result when there is one,
	 * else the comparison of the values of the two sides.
	 */
	public JsonKey evaluate(RowBuilder row) throws Exception {
		if (result != null)
			return result;
		JsonKey left = leftSide == null ? RowValues.ROW_NONE : leftSide.evaluate(row);
		JsonKey right = rightSide == null ? RowValues.ROW_NONE : rightSide.evaluate(row);
		return compareValues(left, right);
	}

	/** Compares the values of the two sides. */
	protected abstract JsonKey compareValues(JsonKey value1, JsonKey value2);

	/** Compares the values of the two sides when the first is the alternate row's. */
	protected JsonKey compareValuesAlt(JsonKey value1, JsonKey value2) {
		return compareValues(value1, value2);
	}
}
