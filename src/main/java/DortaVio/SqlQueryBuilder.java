/*
 * Turns a translated SQL query into a JSON object whose /json/query string holds a SELECT with an
 * optional TOP, a select list, a FROM, a WHERE and a GROUP BY. toJsonQuery drives the build: it
 * first settles the FROM form and the table alias, then builds the select list, WHERE and GROUP
 * BY, each of which prefixes column paths with that alias. Building the select list fills
 * columnAliases and aliasMap, which callers read through getAliasMap, and may set usesSourceAlias.
 * Neither whereAppended nor the alias tables are ever reset, so a second toJsonQuery call on one
 * instance starts from the first call's state.
 */
package DortaVio;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class SqlQueryBuilder {
	public static final String GROUP_BY_CLAUSE = " GROUP BY ";
	private static final String ALL_COLUMNS = "*";
	/**
	 * Opening text of the VALUE object; appendValueObject compares against its length to tell
	 * whether an entry has already been written.
	 */
	private static final String VALUE_OPEN = "VALUE {";

	/**
	 * Alias of the count(*) entry that aggregate queries add as the last VALUE entry; it is
	 * exposed by getCountAlias.
	 */
	private final String COUNT_ALIAS = "CDATA_COUNT";

	/**
	 * Default alias; toJsonQuery replaces it with the table source's alias when that differs from
	 * the source name, before any column text is built.
	 */
	private String tableAlias = "C";
	private TableRef2 tableSource;
	private ResultColumnList metadata;
	private SqlQueryTranslator query;
	private boolean whereAppended = false;
	/**
	 * Maps select column names, last path segments and udf aliases to the text they were written
	 * with; a name already present marks a repeated plain column.
	 */
	private Hashtable aliasMap = new Hashtable();
	/**
	 * Maps lower-cased column paths, udf names and document() aliases to the names they appear
	 * under in the result; both getAliasMap and clear return this table.
	 */
	private Hashtable columnAliases = new Hashtable();
	private ColumnList<JoinSpec> joins;
	private String rootTable;
	/**
	 * Set when the root table is a dotted name that does not own the _rid column, which switches
	 * FROM to the "alias IN path" form.
	 */
	private boolean crossPartition;
	private boolean aliasDeclared;
	/**
	 * Set when a SqlFunction column from a table other than the root selects that table's alias
	 * instead of *.
	 */
	private boolean usesSourceAlias;
	private String collectionName;

	 SqlQueryBuilder(ResultColumnList metadata, SqlQueryTranslator query, TableRef2 tableSource, String collectionName) {
		this.metadata = metadata;
		this.query = query;
		this.tableSource = tableSource;

		this.rootTable = tableSource.getName();
		this.collectionName = collectionName;
	}

	 String toJsonQuery() throws SqlException {
		 JsonBuilder builder = new JsonBuilder();
		 StringBuilder fromBuilder;
		 // a dotted table name that is not the "_rid" owner is queried as "alias IN path"
		 if (rootTable.contains(".") && !StringUtils.isEqual(metadata.getColumn("_rid").getTableName(),rootTable)){
			 // Starts empty because the IN form writes the alias itself.
			 fromBuilder = new StringBuilder();
			 crossPartition = true;
		 } else{
			 // The plain form starts with the default alias, before any rename below, e.g. FROM C.
			 fromBuilder = new StringBuilder(tableAlias);
		 }
		 // The alias must be settled before buildSelectList, buildWhere and buildGroupBy run,
		 // since each prefixes columns with tableAlias.
		 if (!StringUtils.isEqual(tableSource.getAlias(), tableSource.getName())){
			 tableAlias = tableSource.getAlias();
			 aliasDeclared = true;
		 }
		 String selectList = query.getHasWildcard() ? ALL_COLUMNS : buildSelectList();
		 // A getTop() of 10 gives "TOP 10 ", and 0 or less gives no clause.
		 String topClause = query.getTop() > 0 ? "TOP " + query.getTop() + " ": "";

		 if (crossPartition){
			 if (aliasDeclared){
				 // Alias d on source name c.items gives FROM d IN c.items; with no distinct alias
				 // the default gives C IN c.items.
				 fromBuilder.append(tableSource.getAlias()).append(" IN ").append(tableSource.getName());
			 } else{
				 fromBuilder.append(tableAlias).append(" IN ").append(tableSource.getName());
			 }
		 } else if (!StringUtils.isEqual(tableSource.getAlias(), tableSource.getName())){
			 tableAlias = tableSource.getAlias();
			 // The builder already holds the default alias, so a source aliased o gives FROM C AS
			 // o. Joins are only added in this branch, that is, when the source is not a
			 // cross-partition path and has its own alias.
			 fromBuilder.append(" AS ").append(tableAlias);
			 if (joins != null){

				 Iterator en = joins.iterator();
				 while (en.hasNext()) {
					 JoinSpec join = (JoinSpec) en.next();
					 String expression = join.getExpression();

					 // A join expression that does not start with JOIN replaces everything built
					 // so far, and one that does is appended after a space.
					 if (!StringUtils.startsWith(expression,"JOIN",true)){
						 fromBuilder = new StringBuilder();
					 } else {
						 fromBuilder.append(" ");
					 }
					 fromBuilder.append(expression);
				 }
			 }
		 }
		 builder.add("/json/query", "SELECT " + topClause + selectList + " FROM "
						 + fromBuilder + buildWhere() + buildGroupBy()
				 , JsonType.STRING);
		return builder.toString();
	}

	/**
	 * Each GROUP BY item becomes tableAlias.mappedName, joined by commas after the keyword; items
	 * a and b under alias C give " GROUP BY C.a, C.b". The result is empty when there are no
	 * items.
	 */
	private String buildGroupBy() {
		StringBuilder groupByClause = new StringBuilder();
		Vector projections = query.getGroupByItems();

		for (int i = 0; i < projections.size(); i++) {
			Column column = ((SqlQueryTranslator.Projection)(projections.get(i))).getExpression();

			groupByClause.append(groupByClause.length() > 0 ? ", " : GROUP_BY_CLAUSE);
			String columnName = column.getName();

			try {
				columnName = this.metadata.getColumnName(columnName);
			} catch (SqlException e) {
				// unmapped columns keep their own name
			}
			groupByClause.append(tableAlias).append(".").append(columnName);
		}

		return groupByClause.toString();
	}

	Hashtable clear() {
		return columnAliases;
	}

	private String buildSelectList() throws SqlException {
		StringBuilder selectLt = new StringBuilder();

		// Plain queries list their columns one by one; aggregate or ordered queries are written as
		// a single VALUE object.
		if (!query.isAggregate() && !query.isOrdered()){
			for (int i = 0; i < query.getSelectItems().size(); i++) {
				Column column = query.getSelectItems().get(i).getExpression();
				String columnName = column.getName();
				// A name containing a comma is written in brackets and must carry a distinct
				// alias, e.g. [a,b] AS ab.
				if (columnName.contains(",")){
					String alias = column.getAlias();
					if (StringUtils.isEqual(columnName, alias)){
						throw ErrorFactory2.create("500", "Expected alias name.", new Object[0]);
					}

					if (selectLt.length() != 0) {
						selectLt.append(", ");
					}
					selectLt.append("[").append(columnName).append("]").append(" AS ").append(alias);
				} else {
					if (column instanceof ColumnRef) {
						appendColumn(selectLt, column, columnName);
					} else if (column instanceof ColumnSpec2) {
						 ColumnSpec2 function = (ColumnSpec2) column;
						String name = function.getName();
						String category = SqlTranslator.functionCategories().get(name.toLowerCase());
						boolean custom = !StringUtils.isEmpty(category);

						// document() turns the whole select into *, records its alias as the
						// continuation and maps every select item's alias to its name. Text
						// appended for earlier items is dropped.
						if (StringUtils.isEqual(name, "document")) {
							query.setContinuation(function.getAlias());
							for (int x = 0; x < query.getSelectItems().size(); x++) {
								Column iteration  = query.getSelectItems().get(x).getExpression();
								columnAliases.put(iteration.getAlias(),iteration.getName());
							}
							return ALL_COLUMNS;
						} else if (custom){
							String fn = buildFunctionCall(function, category, false, metadata, tableAlias,false, columnAliases, aliasMap);
							if (selectLt.length() != 0) {
								selectLt.append(", ");
							}
							selectLt.append(fn);
						} else if (StringUtils.startsWith(name,"udf.", true)){
							String fn = buildFunctionCall(function, null, false, metadata, tableAlias,false, columnAliases, aliasMap);
							if (selectLt.length() != 0) {
								selectLt.append(", ");
							}
							selectLt.append(fn);
						}
					}
				}
			}
		} else {
			appendValueObject(selectLt);
		}

		return selectLt.toString();
	}

	/**
	 * Appends one ColumnRef to the select list, with a comma when text is already there, and
	 * records aliases in both maps as it goes.
	 */
	private void appendColumn(StringBuilder select, Column column, String columnName) throws SqlException {
		String colDesc = "";
		ColumnRef ref = (ColumnRef) column;
		// AliasedValue items are written as the value, a space and the alias, with no AS.
		if (ref instanceof AliasedValue){
			AliasedValue alias  = (AliasedValue)ref;
			if (select.length() != 0) {
				select.append(", ");
			}
			select.append(alias.getValue()).append(" ").append(alias.getAlias());
		} else if (column instanceof SqlFunction){
			if (select.length()!= 0){ select.append(", ");}
			// A SqlFunction reference from another table selects that table's alias, while one
			// from the root table selects *.
			if (!StringUtils.isEqual(rootTable, column.getTableName())) {
				select.append(column.getTableRef().getAlias());
				usesSourceAlias = true;
			} else {
				select.append("*");
			}
		} else{
			String actualName;
			// Names known to the metadata map to their stored column names; other names are used
			// as given.
			if (this.metadata.hasColumn(columnName)) {
				actualName = this.metadata.getColumnName(columnName);
			} else {
				actualName = columnName;
			}
			// An alias that differs from the name adds " AS alias", and that alias may not contain
			// the path separator.
			colDesc = !StringUtils.isEqual(column.getName(),column.getAlias())
					? " AS " + column.getAlias() : "";
			if (colDesc.contains(SqlTranslator.separator + ""))
			{
				throw ErrorFactory2.create("500", "Column aliases, cannot contain special characters like '.'", new Object[0]);
			}
			// For a path name, the last segment is keyed in aliasMap and the lower-cased full path
			// maps to its alias form. The text is tableAlias plus the path, bracketed segment by
			// segment when the name holds $ and dotted otherwise.
			if (actualName.contains(SqlTranslator.separator + ""))
			{
				String actual = actualName.substring(actualName.lastIndexOf(SqlTranslator.separator + "") + 1);
				if (StringUtils.isEmpty(colDesc))
					colDesc = " AS " + StringUtils.toAliasName(actualName);

				columnAliases.put(actualName.toLowerCase(),StringUtils.toAliasName(actualName));
				aliasMap.put(actual,actualName);

				if(actualName.contains("$"))
				{
					String name = buildPathSegments(actualName);
					colDesc = tableAlias + name + colDesc;
				} else {
					String name = SqlTranslator.buildPathExpression(actualName, ".");
					colDesc = tableAlias + "." + name + colDesc;
				}
			} else {
				// The column's own table alias is used only when its table ref has an alias
				// distinct from its name; otherwise the builder's alias is used.
				String tableAliasForColumn;
				if (column.getTableRef() != null)
				{
					if(StringUtils.isEqual(column.getTableRef().getName(),column.getTableRef().getAlias()))
					{
						tableAliasForColumn = tableAlias;
					} else {
						tableAliasForColumn = column.getTableRef().getAlias();
					}
				} else {
					tableAliasForColumn = tableAlias;
				}

				// a repeated column name gets a numbered alias
				if (StringUtils.isEmpty(colDesc) && aliasMap.containsKey(actualName))
				{
					// A second plain select of id becomes C["id"] AS id_1, and columnAliases maps
					// id to id_1.
					colDesc = " AS " + actualName + "_" + 1;
					columnAliases.put(actualName.toLowerCase(),actualName + "_" +  1);
				}
				aliasMap.put(actualName, colDesc);

				boolean join = false;
				// A column whose name matches a join spec is written bare; every other column
				// becomes alias["name"] followed by any AS part.
				if (joins != null){
					Iterator joinEnum = joins.iterator();
					while (joinEnum.hasNext())
					{
						JoinSpec spec = (JoinSpec) joinEnum.next();
						if (StringUtils.isEqual(spec.getName(), actualName))
						{
							join = true;
							break;
						}
					}
				}

				if(!join){
					colDesc = tableAliasForColumn + "[\"" + actualName + "\"]" + colDesc;
				} else {
					colDesc = actualName + colDesc;
				}
			}
			if (select.length() != 0) {
				select.append(", ");
			}
			select.append(colDesc);
		}
	}

	/**
	 * Builds VALUE {"alias": expr, ...}, with functions going through buildAggregate and plain
	 * columns written as tableAlias.mappedName. A SqlException from the name lookup propagates
	 * here, unlike in GROUP BY. Aggregate queries also get a parsed count(*) under the count alias
	 * as the last entry.
	 */
	private void appendValueObject(StringBuilder selectLt) throws SqlException {
		StringBuilder valueObject = new StringBuilder(VALUE_OPEN);

		for (int i = 0; i < query.getSelectItems().size(); i++) {
			Column column = query.getSelectItems().get(i).getExpression();
			String columnName = column.getName();

			if (valueObject.length() > VALUE_OPEN.length()) {
				valueObject.append(", ");
			}
			if (column instanceof ColumnSpec2) {
				valueObject.append(buildAggregate(column));
			} else {
				if (column instanceof ColumnRef) {

					String colDesc = "\""+ column.getAlias() + "\": ";
					String actualName = this.metadata.getColumnName(columnName);

					valueObject.append(colDesc).append(tableAlias).append(".").append(actualName);
				}
			}
		}

		if (query.isAggregate()) {
			PushedQuery pushedQuery = PushedQuery.parse(StringUtils.format("select count(*) as {0} from dummy",
					new String[]{getCountAlias()}));
			List selectItems = pushedQuery.getSelect().getColumns();

			valueObject.append(", ").append(buildAggregate((Column)selectItems.get(0)));
		}

		valueObject.append("}");
		selectLt.append(valueObject);
	}

	private String buildPathSegments(String actualName) {

		StringBuilder pathToken = new StringBuilder();
		// Each non-blank segment becomes ["segment"], so segments a and b give ["a"]["b"] and
		// empty pieces from doubled separators are skipped.
		String[] strArr = StringUtils.split(actualName, SqlTranslator.separator);
		for (int j = 0; j < strArr.length; j++) {
			String value = strArr[j];

			if (!StringUtils.isBlank(value))
				pathToken.append("[\"").append(value).append("\"]");
		}
		return pathToken.toString();
	}

	/**
	 * Renders name(arg, ...) recursively. Column args become tableAlias.name after a type check of
	 * their metadata type, literals are type-checked and VARCHAR ones quoted, and nested functions
	 * render without an alias. The outermost call gets " AS alias" unless quotattion is set, e.g.
	 * UPPER(C.name) AS n.
	 */
	public static String buildFunctionCall(ColumnSpec2 function, String category, boolean nested, ResultColumnList metadata, String tableAlias, boolean quotattion, Hashtable columnAliases, Hashtable aliasMap) throws SqlException {

		String functionName = function.getFunctionName();
		StringBuilder functCall = new StringBuilder(functionName).append("(");

		String colDesc = function.getAlias();
		// A udf. alias is cut to its remainder, and both alias tables map that remainder to the
		// prefixed name; alias udf.f gives AS f.
		if(StringUtils.startsWith(colDesc,"udf.",true)){
			colDesc = colDesc.substring(colDesc.indexOf(".") + 1);
         	columnAliases.put(colDesc,"udf." + colDesc );
         	aliasMap.put(colDesc, "udf." + colDesc);
		}
		List paramList = function.getParameters();
		String value;

		for (Iterator iterator = paramList.iterator(); iterator.hasNext();) {

			AbstractSignatureNode exp = (AbstractSignatureNode) iterator.next();
			value = "";

			// first holds only while nothing but "name(" has been written, which is only before
			// the first argument.
			boolean first = functCall.length() == functionName.length() + 1;
			if (exp instanceof ColumnRef) {
				ColumnRef ref = (ColumnRef)exp;
				ColumnInfo2 info = metadata.getColumn(ref.getName());
				validateFunctionArg(functionName, category, first, Integer.valueOf(info.getSqlType()));
				value = tableAlias + '.' + ref.getName();

			} else if (exp instanceof LiteralValue) {

				LiteralValue literal = (LiteralValue)exp;
				Integer type = literal.getSqlType();

				boolean hasValue = true;
				validateFunctionArg(functionName, category, first, type);
				value = literal.getValue();


				// An empty literal becomes "" and is not quoted again.
				if (StringUtils.isEmpty(value)) {
					hasValue = false;
					value = "\"\"";
				}
				if (type == Types.VARCHAR && hasValue) {
					value = StringUtils.quote(value);
				}
			} else if (exp instanceof ColumnSpec2) {
				value = buildFunctionCall((ColumnSpec2)exp, category, true, metadata, tableAlias, false, columnAliases, aliasMap);
			} else{
				throw ErrorFactory2.create("500", "Function parameter is not supported.", new Object[0]);
			}
			if (!first) {
				functCall.append(", ");
			}
			functCall.append(value);
		}

		functCall.append(")");
		if (!nested && !quotattion) {
			functCall.append(" AS ").append(colDesc);
		}

		return functCall.toString();
	}

	/**
	 * Only the string and mathematical categories are checked. Mathematical functions need numeric
	 * arguments. String functions need a VARCHAR first argument; later arguments must be INTEGER
	 * for substring, left, right and replicate and VARCHAR otherwise. So LEFT(name, 3) passes and
	 * LEFT(3, name) fails on its first argument.
	 */
	public static void validateFunctionArg(String functionName, String category, boolean first, Integer type) throws SqlException {
		if (!StringUtils.isEqual(category,"string")) {
			if (StringUtils.isEqual(category,"mathematical"))
			{
				if (!isNumericType(type))
				{
					throw ErrorFactory2.create("500", "The requested mathematical function perform an operation only on a number input value.", new Object[0]);
				}
			}
		} else{
			if (first) {
				if (type != Types.VARCHAR) {
					throw ErrorFactory2.create("500", "The requested string function perform an operation only on string input values.", new Object[0]);
				}
			} else {
				if (StringUtils.isEqual(functionName.toLowerCase(), "substring") || StringUtils.isEqual(functionName.toLowerCase(), "left")
						|| StringUtils.isEqual(functionName.toLowerCase(), "right") || StringUtils.isEqual(functionName.toLowerCase(), "replicate")) {
					if (type != Types.INTEGER) {
						throw ErrorFactory2.create("500", "The requested string function requires a number as second input value.", new Object[0]);
					}
				} else if (type != Types.VARCHAR) {
					throw ErrorFactory2.create("500", "The requested string function perform an operation only on string input values.", new Object[0]);
				}
			}

		}

	}


	/**
	 * Writes "alias": followed by FN(arg) per parameter. SqlFunction parameters become FN(1),
	 * column refs become FN(tableAlias.mappedName) and literals become FN with the quoted value.
	 * Any other parameter is rejected.
	 */
	private String buildAggregate(Column column) throws SqlException {

		String functionName = column.getFunctionName();
		String colDesc = column.getAlias();
		colDesc = "\"" + colDesc + "\": ";
		StringBuilder aggregate = new StringBuilder(colDesc);

		List params = ((ColumnSpec2)column).getParameters();
		for (Iterator iterator = params.iterator(); iterator.hasNext();) {
			AbstractSignatureNode exp = (AbstractSignatureNode)iterator.next();
			if (exp instanceof ColumnRef) {
				ColumnRef param = (ColumnRef)exp;
				if (param instanceof SqlFunction ) {
					aggregate.append(functionName).append("(").append("1");
				} else {
					String actualName = param.getName();
					try {
						ColumnInfo2 colInfo = this.metadata.getColumn(actualName);
						actualName = colInfo.getColumnName();
					} catch (SqlException e) {
						// unmapped columns keep their own name
					}

					aggregate.append(functionName).append("(").append(tableAlias).append(".").append(actualName);
				}
			} else if (exp instanceof LiteralValue) {
				LiteralValue param = (LiteralValue)exp;
				String value = param.getValue();
				value = StringUtils.quote(value);
				aggregate.append(functionName).append("(").append(value);
			} else {
				throw ErrorFactory2.create("500", "Cannot perform aggregations over functions or expressions.", new Object[0]);
			}
		}

		aggregate.append(")");
		return aggregate.toString();
	}

	/**
	 * Each filter becomes key, operator and value, wrapped by the optional "(" and ")" from its
	 * properties. Keys with $ are bracketed per segment, and dotted keys are bracketed whole when
	 * the separator is not '.'. A BUILTIN: prefix is stripped and the rest used bare; other keys
	 * become alias.path.
	 */
	private  String buildWhere() throws SqlException {
		StringBuilder query = new StringBuilder();
		StringBuilder start = new StringBuilder();
		StringBuilder continuation = new StringBuilder();
		Vector<FilterClause> qry = this.query.getFilters();

		for (Enumeration<FilterClause> en = qry.elements(); en.hasMoreElements();) {
			String key = null;
			FilterClause filter = en.nextElement();
			key = filter.getKey();

			String value = buildFilterValue(filter) + filter.getProperties().getOrDefault(")", "");
			String operator = " " + ComparisonSymbol.toSqlOperator(filter.getOperator()) + " ";
			LogicalOp logicalOperator = filter.getLogicalOperator();
			if (key.contains("$")) {
				key = tableAlias + buildPathSegments(key);
			} else if (key.contains(".") && (!StringUtils.isEqual(SqlTranslator.separator + "", "."))) {
				key = tableAlias + "[\"" + key + "\"]";
			} else if (StringUtils.startsWith(key, "BUILTIN:",true)){
				key = key.substring(key.indexOf(":") + 1);
			} else {
				key = tableAlias + "." + SqlTranslator.buildPathExpression(key, ".");
			}
			key = filter.getProperties().getOrDefault("(", "") + key;

			// the first condition opens the WHERE clause, later ones follow their logical operator
			if (logicalOperator != LogicalOp.Unknown && start.length() != 0) {
				// Filters with keys k1, k2 and k3, the second with AND and the third with OR, give
				// " WHERE k1 = 1 AND k2 = 2 OR k3 = 3". The first continued condition has no
				// leading space because a space is added when the parts are joined.
				if (!this.whereAppended) {
					continuation.append(LogicalOperator.toSqlKeyword(logicalOperator)).append(" ").append(key).append(operator).append(value);
					this.whereAppended = true;
				} else {
					continuation.append(" ").append(LogicalOperator.toSqlKeyword(logicalOperator)).append(" ").append(key).append(operator).append(value);
				}
			} else {
				start.append(" WHERE ").append(key).append(operator).append(value);
			}
		}

		query.append(start);

		if (continuation.length() != 0) {
			query.append(" ").append(continuation);
		}

		return query.toString();
	}

	/**
	 * With column info, VARCHAR and DATE values are quoted, TIMESTAMP values are reformatted for
	 * the collection and quoted, and other types stay raw, with IN lists only parenthesized.
	 * Without column info, numeric text and IS operands stay raw and everything else is quoted.
	 */
	private String buildFilterValue(FilterClause filter) throws SqlException {

		ColumnInfo2 col = filter.getColumn();
		String value = filter.getValue();
		DortaVio.ComparisonOperator operator = filter.getOperator();

        if (col != null){

			switch (col.getSqlType()) {
				case Types.VARCHAR:
                case Types.DATE:
                {
                    if (operator == DortaVio.ComparisonOperator.IN){
						StringBuilder builder = new StringBuilder("(");
						// An IN value "a, b" splits into "a" and " b"; the leading space is
						// stripped from every item after the first, giving (quote(a), quote(b)).
						String[] items = StringUtils.tokenize(value,",");
						for (String item: items){
							if (builder.length() != 1){
								builder.append(", ");
								// the values were joined with ", "
								item = item.startsWith(" ") ? item.substring(1) : item;
							}

							builder.append(StringUtils.quote(item));
						}
						return builder.append(")").toString();
					}
					return StringUtils.quote(value);
                }
				case Types.TIMESTAMP:
					return StringUtils.quote(
					ClockProvider.parse(value).format(SqlTranslator.quoteTimestamp(collectionName), true));
				default:
					if (operator ==  DortaVio.ComparisonOperator.IN){
						return  "(" + value +")";
					}
					return value;
			}
		}
		if (StringUtils.isNumeric(value) || operator == DortaVio.ComparisonOperator.IS){
			return value;
		}
		return StringUtils.quote(value);
	}

	/**
	 * True only for the seven JDBC types listed; NUMERIC and REAL return false.
	 */
	public static Boolean isNumericType(Integer type) {
		return type == Types.INTEGER || type == Types.DOUBLE || type == Types.DECIMAL || type == Types.FLOAT ||
				type == Types.SMALLINT || type == Types.TINYINT || type == Types.BIGINT;
	}

	void setJoins(ColumnList<JoinSpec> joins) {
		this.joins = joins;
	}

	public boolean isUsesSourceAlias() {
		return usesSourceAlias;
	}

	public boolean isCrossPartition() {
		return crossPartition;
	}

	public String getCountAlias() {
		return COUNT_ALIAS;
	}

	/** The select aliases of the query built: column name to the name or alias it is written under. */
	public Hashtable getAliasMap() {
		return columnAliases;
	}

	public static final class LogicalOperator {
		private static final String AND_OP = "AND";
		private static final String OR_OP = "OR";

		public static String toSqlKeyword(LogicalOp operator) {
			switch (operator) {
				case And:
					return AND_OP;
				case Or:
					return OR_OP;
			}

			// Unknown and any other value without a case map to an empty string.
			return "";
		}
	}

	public static final class ComparisonSymbol {

		private static final String EQUAL_OP = "=";
		private static final String NOT_EQUAL_OP = "!=";
		private static final String LESS_OP = "<";
		private static final String GREATER_OP = ">";
		private static final String LESS_EQUAL_OP = "<=";
		private static final String GREATER_EQUAL_OP = ">=";
		private static final String IN_OP = "IN";

		public static String toSqlOperator(DortaVio.ComparisonOperator operator) {
			switch (operator) {
				case EQUAL:
					return EQUAL_OP;
				case NOT_EQUAL:
					return NOT_EQUAL_OP;
				case SMALLER:
					return LESS_OP;
				case SMALLER_EQUAL:
					return LESS_EQUAL_OP;
				case BIGGER:
					return GREATER_OP;
				case BIGGER_EQUAL:
					return GREATER_EQUAL_OP;
				case IN:
					return IN_OP;
			}

			// Operators without a case, IS among them, map to an empty string.
			return "";
		}
	}
}
