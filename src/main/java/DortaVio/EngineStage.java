package DortaVio;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The stage of a SELECT that the engine evaluates over the rows of its tables: each table
 * is read from the source by a {@link PushedQueryIterator} (with the conditions the source
 * accepted), then the engine joins the tables, filters the rows (WHERE), groups them and
 * computes the aggregates (GROUP BY, HAVING), sorts them (ORDER BY), removes duplicates
 * (DISTINCT), pages them (TOP, LIMIT, OFFSET) and computes the select items. Values keep the
 * types the table metadata gives to their columns.
 */
public class EngineStage implements ProcessingContext {

	private static final String[] AGGREGATES = { "COUNT", "SUM", "AVG", "MIN", "MAX" };

	private final ConnectionContext connection;
	private final QueryPlanner planner;
	private final Clause query;
	private PushdownContext pushdown;
	private ColumnInfo2[] columns = new ColumnInfo2[0];
	private final List<CellRow> rows = new ArrayList<CellRow>();
	private List<CellRow> result;

	/** A column of the joined rows: the table (name and alias) it comes from. */
	private static final class Slot {
		final String table;
		final String alias;
		final ColumnInfo2 column;
		final String name;
		final int type;

		Slot(String table, String alias, ColumnInfo2 column, String name, int type) {
			this.table = table;
			this.alias = alias;
			this.column = column;
			this.name = name;
			this.type = type;
		}
	}

	/** A row being evaluated: a joined row, or a group of them. */
	private static final class Env {
		final Object[] values;
		final List<Object[]> group;

		Env(Object[] values, List<Object[]> group) {
			this.values = values;
			this.group = group;
		}
	}

	private final List<Slot> slots = new ArrayList<Slot>();
	/** The values of the subqueries (they do not refer to the rows of the statement). */
	private final Map<Clause, List<Object>> subqueries = new java.util.IdentityHashMap<Clause, List<Object>>();
	/** The query whose subquery runs on this thread, with its row: its columns are visible in the subquery. */
	private static final ThreadLocal<Object[]> OUTER = new ThreadLocal<Object[]>();
	private final Object[] outer = OUTER.get();

	public EngineStage(ConnectionContext connection, QueryPlanner planner, Clause query) {
		this.connection = connection;
		this.planner = planner;
		this.query = query;
	}

	// ---------------------------------------------------------------------
	// Reading the tables
	// ---------------------------------------------------------------------

	/** Reads the rows of a table through the planner's table stage. */
	private List<Object[]> readTable(TableRef2 table) throws Exception {
		TableRef2 read = new TableRef2(table.getCatalog(), table.getSchema(), table.getName(), table.getAlias());
		ProcessingContext stage = planner.execute(query, read, JoinType.NONE);
		ResultSetWrapper rs;
		if (table.getSubquery() != null) {
			// a derived table: its query is run as a query of its own, its columns are read under the alias
			rs = planner.executeQuery(planner.createRequest(pushdown.getSession(), new PushedQuery(table.getSubquery())), pushdown.getParameters(null), 0);
		} else if (stage instanceof PushedQueryIterator) {
			rs = ((PushedQueryIterator) stage).openCursorFor(pushdown, read, null, 0);
		} else {
			PushedQuery[] q = pushdown.getPushedQueries(false, read, planner.getConnection());
			QueryRequest request = planner.createRequest(pushdown.getSession(), q[0]);
			rs = planner.getExecutor().executeQuery(request, pushdown.getParameters(read), 0);
		}
		ColumnInfo2[] cols = rs.getColumns();
		ColumnInfo2[] meta = null;
		try {
			meta = planner.getConnection().listColumns(table.getCatalog(), table.getSchema(), table.getName());
		} catch (Exception e) {
			// the types of the result are used
		}
		int first = slots.size();
		for (ColumnInfo2 c : cols) {
			// the source names the columns of an aliased table "alias.column"
			String name = c.getName();
			String alias = table.getAlias();
			if (alias != null && name.length() > alias.length() + 1 && name.regionMatches(true, 0, alias + ".", 0, alias.length() + 1))
				name = name.substring(alias.length() + 1);
			int type = c.getDataType();
			if (meta != null)
				for (ColumnInfo2 m : meta)
					if (m.getName() != null && m.getName().equalsIgnoreCase(name)) {
						type = m.getDataType();
						break;
					}
			slots.add(new Slot(table.getName(), alias, c, name, type));
		}
		List<Object[]> out = new ArrayList<Object[]>();
		try {
			while (rs.next()) {
				Object[] row = new Object[cols.length];
				for (int i = 0; i < cols.length; i++)
					row[i] = toType(rs.getObject(i), slots.get(first + i).type);
				out.add(row);
			}
		} finally {
			rs.close();
		}
		return out;
	}

	/** A value as the Java object of a JDBC type (the source may give text). */
	static Object toType(Object v, int type) {
		if (v == null)
			return null;
		try {
			switch (type) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return v instanceof Integer ? v : Integer.valueOf(new BigDecimal(v.toString().trim()).intValueExact());
			case Types.BIGINT:
				return v instanceof Long ? v : Long.valueOf(new BigDecimal(v.toString().trim()).longValueExact());
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return v instanceof Double ? v : Double.valueOf(v.toString().trim());
			case Types.NUMERIC:
			case Types.DECIMAL:
				return v instanceof BigDecimal ? v : new BigDecimal(v.toString().trim());
			case Types.BIT:
			case Types.BOOLEAN:
				return v instanceof Boolean ? v : Boolean.valueOf("1".equals(v.toString().trim()) || Boolean.parseBoolean(v.toString().trim()));
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NVARCHAR:
				return v instanceof String ? v : v.toString();
			default:
				return v;
			}
		} catch (RuntimeException e) {
			return v;
		}
	}

	// ---------------------------------------------------------------------
	// The stages of the evaluation
	// ---------------------------------------------------------------------

	private List<CellRow> evaluate() throws Exception {
		slots.clear();
		// FROM and JOIN
		List<Object[]> joined = readTable(query.getFrom());
		for (JoinItem join : query.getJoins()) {
			int leftWidth = slots.size();
			List<Object[]> right = readTable(join.getTable());
			joined = join(joined, leftWidth, right, slots.size() - leftWidth, join);
		}
		// WHERE
		AbstractSignatureNode where = query.getWhere();
		if (where != null) {
			List<Object[]> kept = new ArrayList<Object[]>();
			for (Object[] row : joined)
				if (isTrue(eval(where, new Env(row, null))))
					kept.add(row);
			joined = kept;
		}
		// GROUP BY, aggregates and HAVING
		List<Env> envs = new ArrayList<Env>();
		boolean grouped = !query.getGroupBy().isEmpty() || hasAggregate(query);
		if (grouped) {
			Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<List<Object>, List<Object[]>>();
			for (Object[] row : joined) {
				List<Object> key = new ArrayList<Object>();
				for (AbstractSignatureNode k : query.getGroupBy())
					key.add(groupKey(eval(k, new Env(row, null))));
				List<Object[]> g = groups.get(key);
				if (g == null)
					groups.put(key, g = new ArrayList<Object[]>());
				g.add(row);
			}
			if (groups.isEmpty() && query.getGroupBy().isEmpty())
				groups.put(new ArrayList<Object>(), new ArrayList<Object[]>());
			for (List<Object[]> g : groups.values()) {
				Env env = new Env(g.isEmpty() ? new Object[slots.size()] : g.get(0), g);
				if (query.getHaving() == null || isTrue(eval(query.getHaving(), env)))
					envs.add(env);
			}
		} else {
			for (Object[] row : joined)
				envs.add(new Env(row, null));
		}
		// the select items
		List<AbstractSignatureNode> items = new ArrayList<AbstractSignatureNode>();
		List<String> names = new ArrayList<String>();
		List<Integer> starSlots = new ArrayList<Integer>();
		for (Column c : query.getColumns()) {
			if ("*".equals(c.getName()) && !(c instanceof ColumnSpec2)) {
				String q = c.getTable() == null ? null : tableKey(c.getTable());
				for (int i = 0; i < slots.size(); i++)
					if (q == null || matchesTable(slots.get(i), q)) {
						starSlots.add(i);
						items.add(null);
						names.add(slots.get(i).name);
					}
			} else {
				items.add(c);
				starSlots.add(-1);
				names.add(c.hasAlias() ? c.getAlias() : outputName(c));
			}
		}
		List<Object[]> out = new ArrayList<Object[]>();
		List<Object[]> sortKeys = new ArrayList<Object[]>();
		ColumnList<OrderItem> orderBy = query.getOrderBy();
		for (Env env : envs) {
			Object[] values = new Object[items.size()];
			for (int i = 0; i < items.size(); i++)
				values[i] = items.get(i) == null ? env.values[starSlots.get(i)] : eval(items.get(i), env);
			out.add(values);
			Object[] key = new Object[orderBy.size()];
			for (int i = 0; i < orderBy.size(); i++)
				key[i] = orderValue(orderBy.get(i).getExpression(), env, values, names);
			sortKeys.add(key);
		}
		// UNION: the rows of each part joined to this one; UNION (not ALL) drops the duplicate rows so far
		if (query.getUnion() != null) {
			if (query.isDistinct())
				out = distinctRows(out);
			for (Clause part = query; part.getUnion() != null; part = part.getUnion()) {
				out.addAll(unionPart(part.getUnion(), items.size()));
				if (!part.isUnionAll())
					out = distinctRows(out);
			}
			sortKeys.clear();
			for (Object[] values : out) {
				Object[] key = new Object[orderBy.size()];
				for (int i = 0; i < orderBy.size(); i++)
					key[i] = unionOrderValue(orderBy.get(i).getExpression(), values, names);
				sortKeys.add(key);
			}
		}
		this.columns = describeColumns(items, names, starSlots, out);
		// ORDER BY
		if (!orderBy.isEmpty()) {
			final boolean[] desc = new boolean[orderBy.size()];
			for (int i = 0; i < desc.length; i++)
				desc[i] = orderBy.get(i).isDescending();
			Integer[] order = new Integer[out.size()];
			for (int i = 0; i < order.length; i++)
				order[i] = i;
			final List<Object[]> keys = sortKeys;
			java.util.Arrays.sort(order, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					for (int i = 0; i < desc.length; i++) {
						int c = compareForSort(keys.get(a)[i], keys.get(b)[i]);
						if (c != 0)
							return desc[i] ? -c : c;
					}
					return 0;
				}
			});
			List<Object[]> sorted = new ArrayList<Object[]>();
			for (Integer i : order)
				sorted.add(out.get(i));
			out = sorted;
		}
		// DISTINCT
		if (query.isDistinct() && query.getUnion() == null)
			out = distinctRows(out);
		// TOP, LIMIT and OFFSET
		int offset = Math.max(query.getOffset(), 0);
		int limit = query.getLimit() >= 0 ? query.getLimit() : query.getTop();
		int from = Math.min(offset, out.size());
		int to = limit >= 0 ? Math.min(out.size(), from + limit) : out.size();
		List<CellRow> result = new ArrayList<CellRow>();
		int n = 0;
		for (Object[] r : out.subList(from, to)) {
			NodeList row = new NodeList(++n);
			for (int i = 0; i < r.length; i++)
				row.add(new ColumnValue(toType(r[i], columns[i].getDataType()), columns[i].getDataType()));
			result.add(row);
		}
		return result;
	}

	private static List<Object[]> distinctRows(List<Object[]> rows) {
		Set<List<Object>> seen = new HashSet<List<Object>>();
		List<Object[]> distinct = new ArrayList<Object[]>();
		for (Object[] r : rows) {
			List<Object> k = new ArrayList<Object>();
			for (Object v : r)
				k.add(groupKey(v));
			if (seen.add(k))
				distinct.add(r);
		}
		return distinct;
	}

	/** The ORDER BY value of a row of a UNION: an output column by position or by name. */
	private static Object unionOrderValue(AbstractSignatureNode e, Object[] values, List<String> names) throws SqlException {
		if (e instanceof LiteralValue && ((LiteralValue) e).getType() == DataType.NUMBER) {
			int i = Integer.parseInt(((LiteralValue) e).getValue().trim());
			if (i >= 1 && i <= values.length)
				return values[i - 1];
		}
		if (e instanceof Column)
			for (int i = 0; i < names.size(); i++)
				if (names.get(i).equalsIgnoreCase(((Column) e).getName()))
					return values[i];
		throw new SqlException("SQL", "ORDER BY of a UNION takes the name or the position of an output column.");
	}

	/** Joins the rows of the left tables with those of the next table. */
	private List<Object[]> join(List<Object[]> left, int leftWidth, List<Object[]> right, int rightWidth, JoinItem join)
			throws Exception {
		JoinType type = join.getType();
		AbstractSignatureNode on = join.getCondition();
		List<Object[]> out = new ArrayList<Object[]>();
		boolean[] rightMatched = new boolean[right.size()];
		for (Object[] l : left) {
			boolean matched = false;
			for (int j = 0; j < right.size(); j++) {
				Object[] row = concat(l, leftWidth, right.get(j), rightWidth);
				if (on == null || isTrue(eval(on, new Env(row, null)))) {
					out.add(row);
					matched = true;
					rightMatched[j] = true;
				}
			}
			if (!matched && (type == JoinType.LEFT || type == JoinType.FULL))
				out.add(concat(l, leftWidth, null, rightWidth));
		}
		if (type == JoinType.RIGHT || type == JoinType.FULL)
			for (int j = 0; j < right.size(); j++)
				if (!rightMatched[j])
					out.add(concat(null, leftWidth, right.get(j), rightWidth));
		return out;
	}

	private static Object[] concat(Object[] l, int lw, Object[] r, int rw) {
		Object[] row = new Object[lw + rw];
		if (l != null)
			System.arraycopy(l, 0, row, 0, lw);
		if (r != null)
			System.arraycopy(r, 0, row, lw, rw);
		return row;
	}

	// ---------------------------------------------------------------------
	// Result columns
	// ---------------------------------------------------------------------

	private ColumnInfo2[] describeColumns(List<AbstractSignatureNode> items, List<String> names,
			List<Integer> starSlots, List<Object[]> out) throws Exception {
		ColumnInfo2[] cols = new ColumnInfo2[items.size()];
		for (int i = 0; i < items.size(); i++) {
			int type;
			String table = "";
			if (items.get(i) == null) {
				Slot s = slots.get(starSlots.get(i));
				type = s.type;
				table = s.table;
			} else {
				type = typeOf(items.get(i));
				Slot s = items.get(i) instanceof Column && !(items.get(i) instanceof ColumnSpec2)
						? findSlotOrNull((Column) items.get(i)) : null;
				if (s != null)
					table = s.table;
				if (type == Types.NULL) {
					type = Types.VARCHAR;
					for (Object[] r : out)
						if (r[i] != null) {
							type = typeOfValue(r[i]);
							break;
						}
				}
			}
			cols[i] = new ColumnMeta(i, "", "", table, "", names.get(i), names.get(i), type, 0, 2000, 0, 0, false,
					false, false, true, true, false, false, null, null, null);
		}
		return cols;
	}

	/** The JDBC type of a select item, or NULL when its values decide it. */
	private int typeOf(AbstractSignatureNode node) throws Exception {
		if (node instanceof ColumnSpec2) {
			ColumnSpec2 f = (ColumnSpec2) node;
			String name = f.getFunctionName() == null ? "" : f.getFunctionName().toUpperCase(Locale.ROOT);
			if (isAggregateName(name) && f.isFunction()) {
				if (name.equals("COUNT"))
					return Types.INTEGER;
				if (name.equals("AVG"))
					return Types.DOUBLE;
				int arg = f.getArguments().isEmpty() ? Types.NULL : typeOf(f.getArguments().get(0));
				if (name.equals("SUM"))
					return isIntegral(arg) ? Types.BIGINT : Types.DOUBLE;
				return arg;
			}
			return Types.NULL;
		}
		if (node instanceof Column && !(node instanceof SqlSubquery) && !(node instanceof SqlParameter)
				&& !(node instanceof SqlNullLiteral)) {
			Column c = (Column) node;
			if (c.getExpression() != null && c.getExpression() != node)
				return typeOf(c.getExpression());
			Slot s = findSlotOrNull(c);
			return s == null ? Types.NULL : s.type;
		}
		return Types.NULL;
	}

	private static boolean isIntegral(int type) {
		return type == Types.INTEGER || type == Types.BIGINT || type == Types.SMALLINT || type == Types.TINYINT;
	}

	private static int typeOfValue(Object v) {
		if (v instanceof Integer)
			return Types.INTEGER;
		if (v instanceof Long)
			return Types.BIGINT;
		if (v instanceof Double || v instanceof Float)
			return Types.DOUBLE;
		if (v instanceof BigDecimal)
			return Types.DECIMAL;
		if (v instanceof Boolean)
			return Types.BOOLEAN;
		if (v instanceof java.util.Date)
			return Types.TIMESTAMP;
		return Types.VARCHAR;
	}

	private static String outputName(Column c) {
		if (c instanceof ColumnSpec2)
			return c.toString();
		return c.getName();
	}

	// ---------------------------------------------------------------------
	// Expressions
	// ---------------------------------------------------------------------

	private static boolean isAggregateName(String name) {
		for (String a : AGGREGATES)
			if (a.equalsIgnoreCase(name))
				return true;
		return false;
	}

	private static boolean isAggregate(AbstractSignatureNode node) {
		return node instanceof ColumnSpec2 && ((ColumnSpec2) node).isFunction()
				&& isAggregateName(((ColumnSpec2) node).getFunctionName());
	}

	/** True when the select items, HAVING or ORDER BY hold an aggregate. */
	static boolean hasAggregate(Clause query) {
		for (Column c : query.getColumns())
			if (containsAggregate(c))
				return true;
		if (query.getHaving() != null && containsAggregate(query.getHaving()))
			return true;
		for (OrderItem o : query.getOrderBy())
			if (containsAggregate(o.getExpression()))
				return true;
		return false;
	}

	static boolean containsAggregate(AbstractSignatureNode node) {
		if (node == null)
			return false;
		if (isAggregate(node))
			return true;
		if (node instanceof ColumnSpec2) {
			for (AbstractSignatureNode a : ((ColumnSpec2) node).getArguments())
				if (containsAggregate(a))
					return true;
		} else if (node instanceof BinaryPredicate) {
			return containsAggregate(((BinaryPredicate) node).getLeft())
					|| containsAggregate(((BinaryPredicate) node).getRight());
		} else if (node instanceof LogicalExpr) {
			return containsAggregate(((LogicalExpr) node).getLeft()) || containsAggregate(((LogicalExpr) node).getRight());
		} else if (node instanceof NegatedBooleanExpression) {
			return containsAggregate(((NegatedBooleanExpression) node).getInner());
		} else if (node instanceof Column && !(node instanceof SqlSubquery)) {
			AbstractSignatureNode e = ((Column) node).getExpression();
			return e != null && e != node && containsAggregate(e);
		}
		return false;
	}

	private static boolean isTrue(Object v) {
		return Boolean.TRUE.equals(v);
	}

	private Object eval(AbstractSignatureNode node, Env env) throws Exception {
		if (node == null || node instanceof SqlNullLiteral)
			return null;
		if (node instanceof LiteralValue)
			return literal((LiteralValue) node);
		if (node instanceof LogicalExpr) {
			LogicalExpr l = (LogicalExpr) node;
			Object a = eval(l.getLeft(), env);
			if (l.getOperator() == LogicalOp.And) {
				if (Boolean.FALSE.equals(a))
					return Boolean.FALSE;
				Object b = eval(l.getRight(), env);
				if (Boolean.FALSE.equals(b))
					return Boolean.FALSE;
				return a == null || b == null ? null : Boolean.TRUE;
			}
			if (l.getOperator() == LogicalOp.Or) {
				if (isTrue(a))
					return Boolean.TRUE;
				Object b = eval(l.getRight(), env);
				if (isTrue(b))
					return Boolean.TRUE;
				return a == null || b == null ? null : Boolean.FALSE;
			}
			throw new SqlException("SQL", "The operator " + l.getOperator() + " is not supported.");
		}
		if (node instanceof NegatedBooleanExpression) {
			Object v = eval(((NegatedBooleanExpression) node).getInner(), env);
			return v == null ? null : Boolean.valueOf(!isTrue(v));
		}
		if (node instanceof BinaryPredicate)
			return predicate((BinaryPredicate) node, env);
		if (node instanceof ExistsExpression)
			return Boolean.valueOf(!subquery(((ExistsExpression) node).getQuery(), env).isEmpty());
		if (node instanceof ColumnSpec2)
			return function((ColumnSpec2) node, env);
		if ((node instanceof SqlSubquery || node instanceof RowExpression) && subqueryOf(node) != null) {
			List<Object> values = subquery(subqueryOf(node), env);
			return values.isEmpty() ? null : values.get(0);
		}
		if (node instanceof Column) {
			Column c = (Column) node;
			AbstractSignatureNode e = c.getExpression();
			if (e != null && e != node && !(c instanceof SqlParameter))
				return eval(e, env);
			if (outer != null && findSlot(c) == -1) {
				// a column of the outer query: the subquery's values are then those of the outer row
				outer[2] = Boolean.TRUE;
				return ((EngineStage) outer[0]).eval(c, (Env) outer[1]);
			}
			return env.values[slotIndex(c)];
		}
		throw new SqlException("SQL", "The expression " + node + " cannot be evaluated.");
	}

	/**
	 * Evaluates an expression that refers to no row and no subquery (a constant) with the
	 * functions of the connection; a column in it is reported as not found.
	 */
	static Object evaluateConstant(ConnectionContext connection, AbstractSignatureNode node) throws Exception {
		return new EngineStage(connection, null, null).eval(node, new Env(new Object[0], null));
	}

	/** The JDBC type of a value the engine computed. */
	static int typeOfConstant(Object value) {
		return typeOfValue(value);
	}

	private static Object literal(LiteralValue l) {
		Range r = l.getRange();
		Object v = r == null ? l.getValue() : r.getValue();
		if (v == null)
			return null;
		DataType t = l.getType();
		if (t == DataType.NUMBER && v instanceof String) {
			BigDecimal d = new BigDecimal((String) v);
			if (d.scale() <= 0) {
				try {
					return Long.valueOf(d.longValueExact());
				} catch (ArithmeticException e) {
					return d;
				}
			}
			return Double.valueOf(d.doubleValue());
		}
		if (t == DataType.BOOLEAN && v instanceof String)
			return Boolean.valueOf((String) v);
		return v;
	}

	private Object predicate(BinaryPredicate p, Env env) throws Exception {
		ComparisonOperator op = p.getOperator();
		Object left = eval(p.getLeft(), env);
		switch (op) {
		case IS:
			return Boolean.valueOf(left == null);
		case IS_NOT:
			return Boolean.valueOf(left != null);
		case IN:
		case NOT_IN: {
			if (left == null)
				return null;
			List<Object> values = new ArrayList<Object>();
			AbstractSignatureNode right = p.getRight();
			if (right instanceof ArrayLiteral) {
				for (AbstractSignatureNode v : ((ArrayLiteral) right).getValues())
					values.add(eval(v, env));
			} else if (subqueryOf(right) != null) {
				values.addAll(subquery(subqueryOf(right), env));
			} else {
				values.add(eval(right, env));
			}
			boolean found = false;
			boolean sawNull = false;
			for (Object v : values) {
				if (v == null)
					sawNull = true;
				else if (compare(left, v) == 0) {
					found = true;
					break;
				}
			}
			if (op == ComparisonOperator.IN)
				return found ? Boolean.TRUE : (sawNull ? null : Boolean.FALSE);
			return found ? Boolean.FALSE : (sawNull ? null : Boolean.TRUE);
		}
		default:
			break;
		}
		Object right = eval(p.getRight(), env);
		if (left == null || right == null)
			return null;
		boolean r;
		switch (op) {
		case EQUAL:
			r = compare(left, right) == 0;
			break;
		case NOT_EQUAL:
			r = compare(left, right) != 0;
			break;
		case BIGGER:
			r = compare(left, right) > 0;
			break;
		case BIGGER_EQUAL:
			r = compare(left, right) >= 0;
			break;
		case SMALLER:
			r = compare(left, right) < 0;
			break;
		case SMALLER_EQUAL:
			r = compare(left, right) <= 0;
			break;
		case LIKE:
			r = like(String.valueOf(left), String.valueOf(right), escapeOf(p, env));
			break;
		case CONTAINS:
			r = String.valueOf(left).toLowerCase(Locale.ROOT).contains(String.valueOf(right).toLowerCase(Locale.ROOT));
			break;
		default:
			throw new SqlException("SQL", "The operator " + op + " is not supported.");
		}
		return Boolean.valueOf(r);
	}

	private String escapeOf(BinaryPredicate p, Env env) throws Exception {
		Object v = p.getEscape() == null ? null : eval(p.getEscape(), env);
		return v == null ? null : v.toString();
	}

	/** SQL LIKE: % any characters, _ one character, [..] a character class; case does not matter. */
	static boolean like(String value, String pattern, String escape) {
		StringBuilder re = new StringBuilder();
		char esc = escape == null || escape.isEmpty() ? 0 : escape.charAt(0);
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			if (esc != 0 && ch == esc && i + 1 < pattern.length()) {
				re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			} else if (ch == '%') {
				re.append(".*");
			} else if (ch == '_') {
				re.append('.');
			} else if (ch == '[' && pattern.indexOf(']', i) > i + 1) {
				int end = pattern.indexOf(']', i);
				String set = pattern.substring(i + 1, end);
				re.append('[').append(set.startsWith("^") ? "^" + set.substring(1).replace("\\", "\\\\")
						: set.replace("\\", "\\\\")).append(']');
				i = end;
			} else {
				re.append(Pattern.quote(String.valueOf(ch)));
			}
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}

	/** The query of a subquery node, or null. */
	private static Clause subqueryOf(Object node) {
		if (node instanceof Clause)
			return (Clause) node;
		if (node instanceof RowExpression)
			return subqueryOf(((RowExpression) node).getSource());
		if (node instanceof SqlSubquery)
			return subqueryOf(((SqlSubquery) node).getOperand());
		return null;
	}

	/** The values of the first column of a subquery, run by the planner once for the statement. */
	private List<Object> subquery(Clause sub, Env env) throws Exception {
		List<Object> cached = subqueries.get(sub);
		if (cached != null)
			return cached;
		Object[] row = { this, env, null };
		Object[] before = OUTER.get();
		OUTER.set(row);
		List<Object> values = new ArrayList<Object>();
		try {
			QueryRequest request = planner.createRequest(pushdown.getSession(), new PushedQuery(sub));
			ResultSetWrapper rs = planner.executeQuery(request, pushdown.getParameters(null), 0);
			try {
				while (rs.next())
					values.add(rs.getObject(0));
			} finally {
				rs.close();
			}
		} finally {
			OUTER.set(before);
		}
		// a correlated subquery is run again for each row
		if (row[2] == null)
			subqueries.put(sub, values);
		return values;
	}

	/** The rows of a part of a UNION, run as a query of its own (without the parts that follow it). */
	private List<Object[]> unionPart(Clause part, int width) throws Exception {
		Clause rest = part.getUnion();
		boolean restAll = part.isUnionAll();
		part.setUnion(null, false);
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			QueryRequest request = planner.createRequest(pushdown.getSession(), new PushedQuery(part));
			ResultSetWrapper rs = planner.executeQuery(request, pushdown.getParameters(null), 0);
			try {
				if (rs.getColumns().length != width)
					throw new SqlException("SQL", "The queries of a UNION must select the same number of columns.");
				while (rs.next()) {
					Object[] row = new Object[width];
					for (int i = 0; i < width; i++)
						row[i] = rs.getObject(i);
					rows.add(row);
				}
			} finally {
				rs.close();
			}
		} finally {
			part.setUnion(rest, restAll);
		}
		return rows;
	}

	private Object function(ColumnSpec2 f, Env env) throws Exception {
		String name = f.getFunctionName() == null ? "" : f.getFunctionName().toUpperCase(Locale.ROOT);
		List<AbstractSignatureNode> args = f.getArguments();
		if (f.isOperation())
			return operation(((LiteralValue) args.get(0)).getValue(), eval(args.get(1), env), eval(args.get(2), env));
		if (f.isCase())
			return caseOf(args, env);
		if (isAggregateName(name) && f.isFunction())
			return aggregate(name, f, env);
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = eval(args.get(i), env);
		FunctionDef def = null;
		if (connection instanceof DateRangeContext) {
			FunctionResolver resolver = ((DateRangeContext) connection).getFunctionResolverFor(null);
			if (resolver instanceof FunctionRegistry)
				def = ((FunctionRegistry) resolver).getFunction(name);
		}
		if (def == null)
			def = MacroFunction.lookup(name);
		// a call the source runs itself was read with its table, under its name (PhaseHandler.getPushedQueries)
		for (int i = 0; def == null && i < slots.size(); i++)
			if (slots.get(i).name.equalsIgnoreCase(StringUtils.toAliasName(f.toString())))
				return env.values[i];
		if (def == null)
			throw new SqlException("SQL", "The function " + name + " is not supported.");
		return def.evaluate(null, values);
	}

	/** CASE [operand] WHEN .. THEN .. [ELSE ..] END: the operand (or null), the WHEN/THEN pairs, the ELSE. */
	private Object caseOf(List<AbstractSignatureNode> args, Env env) throws Exception {
		AbstractSignatureNode operand = args.isEmpty() ? null : args.get(0);
		Object value = operand == null ? null : eval(operand, env);
		int i = 1;
		for (; i + 1 < args.size(); i += 2) {
			Object when = eval(args.get(i), env);
			if (operand == null ? isTrue(when) : (value != null && when != null && compare(value, when) == 0))
				return eval(args.get(i + 1), env);
		}
		return i < args.size() ? eval(args.get(i), env) : null;
	}

	private static Object operation(String op, Object a, Object b) throws Exception {
		if (a == null || b == null)
			return null;
		if ("+".equals(op) && (a instanceof String || b instanceof String) && !(isNumber(a) && isNumber(b)))
			return String.valueOf(a) + String.valueOf(b);
		if ("||".equals(op))
			return String.valueOf(a) + String.valueOf(b);
		BigDecimal x = decimal(a);
		BigDecimal y = decimal(b);
		boolean integral = isIntegralValue(a) && isIntegralValue(b);
		BigDecimal r;
		switch (op) {
		case "+":
			r = x.add(y);
			break;
		case "-":
			r = x.subtract(y);
			break;
		case "*":
			r = x.multiply(y);
			break;
		case "/":
			if (y.signum() == 0)
				throw new SqlException("SQL", "Divide by zero.");
			r = integral ? x.divideToIntegralValue(y) : x.divide(y, java.math.MathContext.DECIMAL64);
			break;
		case "%":
			r = x.remainder(y);
			break;
		default:
			throw new SqlException("SQL", "The operator " + op + " is not supported.");
		}
		return integral ? (Object) Long.valueOf(r.longValue()) : (Object) Double.valueOf(r.doubleValue());
	}

	private Object aggregate(String name, ColumnSpec2 f, Env env) throws Exception {
		List<Object[]> group = env.group;
		if (group == null)
			throw new SqlException("SQL", "The aggregate " + name + " cannot be used here.");
		AbstractSignatureNode arg = f.getArguments().isEmpty() ? null : f.getArguments().get(0);
		boolean star = arg == null || (arg instanceof Column && "*".equals(((Column) arg).getName()));
		if (name.equals("COUNT") && star && !f.isDistinct())
			return Integer.valueOf(group.size());
		List<Object> values = new ArrayList<Object>();
		Set<Object> seen = new HashSet<Object>();
		for (Object[] row : group) {
			Object v = eval(arg, new Env(row, null));
			if (v != null && (!f.isDistinct() || seen.add(groupKey(v))))
				values.add(v);
		}
		if (name.equals("COUNT"))
			return Integer.valueOf(values.size());
		if (values.isEmpty())
			return null;
		if (name.equals("MIN") || name.equals("MAX")) {
			Object best = values.get(0);
			for (Object v : values) {
				int c = compare(v, best);
				if (name.equals("MIN") ? c < 0 : c > 0)
					best = v;
			}
			return best;
		}
		BigDecimal sum = BigDecimal.ZERO;
		boolean integral = true;
		for (Object v : values) {
			sum = sum.add(decimal(v));
			integral &= isIntegralValue(v);
		}
		if (name.equals("SUM"))
			return integral ? (Object) Long.valueOf(sum.longValue()) : (Object) Double.valueOf(sum.doubleValue());
		return Double.valueOf(sum.doubleValue() / values.size());
	}

	/** The value of an ORDER BY item: a select item by position or alias, or an expression. */
	private Object orderValue(AbstractSignatureNode e, Env env, Object[] values, List<String> names) throws Exception {
		if (e instanceof LiteralValue && ((LiteralValue) e).getType() == DataType.NUMBER) {
			int i = Integer.parseInt(((LiteralValue) e).getValue().trim());
			if (i >= 1 && i <= values.length)
				return values[i - 1];
		}
		if (e instanceof Column && !(e instanceof ColumnSpec2) && ((Column) e).getTable() == null
				&& findSlotOrNull((Column) e) == null) {
			for (int i = 0; i < names.size(); i++)
				if (names.get(i).equalsIgnoreCase(((Column) e).getName()))
					return values[i];
		}
		return eval(e, env);
	}

	// ---------------------------------------------------------------------
	// Columns of the joined rows
	// ---------------------------------------------------------------------

	private static String tableKey(TableRef2 t) {
		return t.getAlias() != null ? t.getAlias() : t.getName();
	}

	private static boolean matchesTable(Slot s, String q) {
		return q.equalsIgnoreCase(s.alias) || q.equalsIgnoreCase(s.table);
	}

	private Slot findSlotOrNull(Column c) {
		int i = findSlot(c);
		return i < 0 ? null : slots.get(i);
	}

	private int findSlot(Column c) {
		String q = c.getTable() == null ? null : tableKey(c.getTable());
		String name = c.getName();
		int found = -1;
		for (int i = 0; i < slots.size(); i++) {
			Slot s = slots.get(i);
			if (!name.equalsIgnoreCase(s.name))
				continue;
			if (q != null && !matchesTable(s, q))
				continue;
			if (found >= 0 && q == null && !String.valueOf(slots.get(found).alias).equalsIgnoreCase(s.alias))
				return -2;
			if (found < 0)
				found = i;
		}
		if (found == -1 && q != null) {
			for (Slot s : slots)
				if (matchesTable(s, q))
					return found;
			// address.city: the qualifier is no table but the object holding the field
			for (int i = 0; i < slots.size(); i++)
				if ((q + "." + name).equalsIgnoreCase(slots.get(i).name))
					return i;
		}
		return found;
	}

	private int slotIndex(Column c) throws SqlException {
		int i = findSlot(c);
		if (i == -2)
			throw new SqlException("SQL", "The column name " + c.getName() + " is ambiguous.");
		if (i < 0)
			throw new SqlException("SQL", "The column " + c + " was not found.");
		return i;
	}

	// ---------------------------------------------------------------------
	// Values
	// ---------------------------------------------------------------------

	private static boolean isNumber(Object v) {
		if (v instanceof Number)
			return true;
		if (v instanceof String) {
			try {
				new BigDecimal(((String) v).trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	private static boolean isIntegralValue(Object v) {
		return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte
				|| (v instanceof BigDecimal && ((BigDecimal) v).scale() <= 0);
	}

	private static BigDecimal decimal(Object v) throws SqlException {
		if (v instanceof BigDecimal)
			return (BigDecimal) v;
		if (v instanceof Double || v instanceof Float)
			return BigDecimal.valueOf(((Number) v).doubleValue());
		if (v instanceof Number)
			return BigDecimal.valueOf(((Number) v).longValue());
		try {
			return new BigDecimal(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			throw new SqlException("SQL", "The value '" + v + "' is not a number.");
		}
	}

	/** Compares two non-null values: as numbers when one is a number, else as text or dates. */
	static int compare(Object a, Object b) throws SqlException {
		if ((a instanceof Number || b instanceof Number) && isNumber(a) && isNumber(b))
			return decimal(a).compareTo(decimal(b));
		if (a instanceof Boolean && b instanceof Boolean)
			return ((Boolean) a).compareTo((Boolean) b);
		if (a instanceof java.util.Date && b instanceof java.util.Date)
			return ((java.util.Date) a).compareTo((java.util.Date) b);
		return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
	}

	/** ORDER BY: NULL first, then the values in order. */
	private static int compareForSort(Object a, Object b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		try {
			return compare(a, b);
		} catch (SqlException e) {
			return String.valueOf(a).compareTo(String.valueOf(b));
		}
	}

	/** A value as a key of a group: numbers equal by value, text regardless of case. */
	private static Object groupKey(Object v) {
		if (v instanceof Number) {
			try {
				return decimal(v).stripTrailingZeros();
			} catch (SqlException e) {
				return v;
			}
		}
		if (v instanceof String)
			return ((String) v).toLowerCase(Locale.ROOT);
		return v;
	}

	// ---------------------------------------------------------------------
	// The stage
	// ---------------------------------------------------------------------

	@Override
	public void open(PushdownContext context, int rhsWidth, ColumnInfo2[] outer) throws Exception {
		this.pushdown = context;
		this.result = evaluate();
	}

	@Override
	public boolean advance(boolean forward) throws Exception {
		rows.clear();
		if (forward && result != null) {
			rows.addAll(result);
			result = null;
		}
		return !rows.isEmpty();
	}

	@Override
	public void setLimits(int offset, int pageLimit, int limit, int pageSize) {
		// the stage pages by the TOP, LIMIT and OFFSET of its own query and gives its rows as one page
	}

	@Override
	public List<CellRow> fetchPage(List<CellRow> outer) throws Exception {
		advance(true);
		return rows;
	}

	@Override
	public List<CellRow> drainAll() throws Exception {
		List<CellRow> rest = new ArrayList<CellRow>();
		if (result != null) {
			rest.addAll(result);
			result = null;
		}
		return rest;
	}

	@Override
	public CellRow completeRow(CellRow values) throws Exception {
		for (int i = 0; i < columns.length; i++)
			values.addItem(new ColumnValue(null));
		return values;
	}

	@Override
	public List<CellRow> getRows() {
		return rows;
	}

	@Override
	public TupleIterator asIterator() {
		return this;
	}

	@Override
	public int size() {
		return rows.size();
	}

	@Override
	public String describeFilter() throws Exception {
		return null;
	}

	@Override
	public boolean isJoinTypeIn(List<JoinType> joinTypes) throws Exception {
		return joinTypes != null && joinTypes.contains(JoinType.NONE);
	}

	@Override
	public void setChild(ProcessingContext stage) {
		throw new UnsupportedOperationException("The engine stage of a SELECT is the last stage.");
	}

	@Override
	public boolean canStream() {
		return false;
	}

	@Override
	public boolean isSingleRow() {
		return false;
	}

	@Override
	public boolean hasMoreRows(boolean checkTail) throws Exception {
		return result != null && !result.isEmpty();
	}

	@Override
	public void close(boolean closeAll) throws Exception {
		rows.clear();
		result = null;
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public ColumnInfo2[] getColumnArray() {
		return columns;
	}

	@Override
	public void setWarningListener(WarningListener listener) {
	}
}
