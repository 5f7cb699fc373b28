/*
 * Decides how much of a query's filtering, ordering and row limits a data source, described by a
 * PlanningContext dialect, can take, and renders those parts as SQL WHERE clauses. prepare runs
 * once: it plans per-table range candidates from join conditions into the ValueMap, then builds
 * the WhereLookup. buildWhereClauses turns the pushable conditions into per-table ConditionSets
 * and crosses their key combinations into one clause each. It adds ORDER BY, LIMIT and OFFSET only
 * when a single clause results. Its leftovers (stored predicates, recorded index columns and any
 * limit reset) are read by isExactMatch, getIndex and later calls.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WhereClauseBuilder {
   /**
    * Holds range candidates per table, filled by prepare, read back by resolveRange and handed to
    * WhereLookup.
    */
   private ValueMap planner = new ValueMap();
   /**
    * Makes prepare run once: later calls return at once, even with other conditions or tables.
    */
   private boolean initialized = false;
   /**
    * Per-table predicates from the latest buildWhereClauses, keyed by TableRef2. The map is
    * cleared at the start of each call.
    */
   private HashMap<TableRef2, ConditionSet> predicates = new HashMap();
   /**
    * Columns of indexed segments met while matching clauses, keyed by upper-cased table name.
    */
   private HashMap<String, ColumnList2> indexes = new HashMap();
   /**
    * Together with offset, this is -1 when nothing will be pushed. Once collectPushdown resets it,
    * it stays reset for later calls.
    */
   private int limit;
   private int offset;
   private PlanningContext dialect;
   /**
    * Built at the end of prepare. Until then no equivalence sets exist, so predicates match only a
    * table's own columns.
    */
   private WhereLookup lookup;

   public WhereClauseBuilder(int limit, int offset, PlanningContext dialect) throws Exception {
      this.limit = limit;
      this.offset = offset;
      this.dialect = dialect;
   }

   private boolean isEqualOp(ComparisonOperator operator) {
      return operator.equals(ComparisonOperator.EQUAL);
   }

   private boolean isAndOp(LogicalOp operator) {
      return operator.equals(LogicalOp.And);
   }

   /**
    * Moves pushable ORDER BY text into orderByClauses and per-table WHERE predicates into
    * tablePredicates. keepLimit starts true only for partial pushdown over one table. It is
    * cleared by any aggregate, GROUP BY, DISTINCT or HAVING condition, by an ORDER BY that cannot
    * be built, by WHERE without dialect support, and by a predicate that has a residual part or is
    * neither supported nor exact.
    */
   private void collectPushdown(List<Condition> conditions, List<TableRef2> tables, HashMap<TableRef2, ConditionSet> tablePredicates, HashMap<TableRef2, String> orderByClauses, ExecContext context) throws Exception {
      ExpressionFormatter formatter = ExpressionFormatter.getInstance();
      boolean partial = this.dialect != null && this.dialect.getPushdownStatus() == ClauseStatus.Partial;
      boolean singleTable = tables.size() == 1;
      boolean keepLimit = partial && singleTable;

      for(int i = 0; i < conditions.size(); ++i) {
         Condition condition = conditions.get(i);
         if (condition.isAggregate() || condition.isGroupBy() || condition.isDistinct() || condition.isHaving()) {
            keepLimit = false;
         } else if (singleTable && partial && condition.isOrderBy()) {
            Iterator tableIterator = tables.iterator();
            if (tableIterator.hasNext()) {
               TableRef2 table = (TableRef2)tableIterator.next();
               String orderBy = this.buildOrderBy(condition, table, formatter);
               if (orderBy != null) {
                  orderByClauses.put(table, orderBy);
                  // The pushed ORDER BY is removed from the caller's list. The i-- keeps the loop
                  // from skipping the condition that shifts into this slot.
                  conditions.remove(i--);
               } else {
                  keepLimit = false;
               }
            }
         } else if (condition.isWhere()) {
            if (!this.dialect.supportsWhere()) {
               keepLimit = false;
            } else {
               // pushDownNested can throw for the nested condition, which ends the whole build
               // before anything is stored for it.
               this.pushDownNested(condition);
               Iterator tableIterator = tables.iterator();

               while(tableIterator.hasNext()) {
                  TableRef2 table = (TableRef2)tableIterator.next();
                  ConditionCollector collector = new ConditionCollector();
                  EquivalenceSets equivalences = this.lookup == null ? null : this.lookup.getEquivalenceSets();
                  // A null predicate means nothing translatable was found for this table. Nothing
                  // is stored and keepLimit is left as it was.
                  ConditionSet predicate = this.buildPredicate(condition, table, equivalences, collector, context);
                  if (predicate != null) {
                     predicate.resolve();
                     // A residual part drops the limit even when the predicate itself is stored
                     // below.
                     if (predicate.hasResidual()) {
                        keepLimit = false;
                     }

                     // A later predicate for the same table replaces an earlier one in the map.
                     if (predicate.isSupported()) {
                        tablePredicates.put(table, predicate);
                     } else if (predicate.isExact()) {
                        tablePredicates.put(table, predicate);
                     } else {
                        keepLimit = false;
                     }
                  }
               }
            }
         }
      }

      if (!keepLimit) {
         this.limit = -1;
         this.offset = -1;
      }

   }

   private void pushDownNested(Condition condition) throws Exception {
      // Only ConnectionOwner conditions carry a nested condition to check. Any other condition
      // passes unchecked.
      if (condition instanceof ConnectionOwner) {
         this.canPushDown(((ConnectionOwner)condition).getCondition());
      }

   }

   /**
    * A constant, or an IN predicate, is true only if the dialect evaluates it to BooleanValue
    * true. NOT recurses into its operand. OR evaluates both sides with a non-short-circuit |, so
    * either side can still throw. An AND whose two sides are both true throws with the formatted
    * expression. Any other AND, and any other node type, gives false.
    */
   private boolean canPushDown(AbstractSignatureNode expression) throws Exception {
      if (!(expression instanceof ConstantValue) && (!(expression instanceof BinaryPredicate) || ((BinaryPredicate)expression).getOperator() != ComparisonOperator.IN)) {
         if (expression instanceof NegatedBooleanExpression) {
            return this.canPushDown(((NegatedBooleanExpression)expression).getOperand());
         } else if (expression instanceof LogicalExpr) {
            if (((LogicalExpr)expression).getOperator() == LogicalOp.And && this.canPushDown(((LogicalExpr)expression).getLeft()) && this.canPushDown(((LogicalExpr)expression).getRight())) {
               throw new Exception("WHERE clause or its part is not supported: " + ExpressionFormatter.getInstance().format(expression));
            } else {
               return ((LogicalExpr)expression).getOperator() == LogicalOp.Or ? this.canPushDown(((LogicalExpr)expression).getLeft()) | this.canPushDown(((LogicalExpr)expression).getRight()) : false;
            }
         } else {
            return false;
         }
      } else {
         Object value = this.dialect.evaluate(expression);
         return value instanceof BooleanValue && ((BooleanValue)value).getValue();
      }
   }

   /**
    * Builds " ORDER BY ..." with a leading space, so it can follow a WHERE clause or stand alone.
    * Items a ascending and b descending give " ORDER BY a, b DESC". It returns null without
    * dialect support, for a non-OrderByClause, when any part is unsupported for the table, or when
    * there are no items.
    */
   private String buildOrderBy(Condition condition, TableRef2 table, ExpressionFormatter formatter) throws Exception {
      if (!this.dialect.supportsOrderBy()) {
         return null;
      } else if (!(condition instanceof OrderByClause) || !this.matchesClause(condition, table, this.getClauseParts(ClauseType.OrderBy), (EquivalenceSets)null, (Bindings)null, (ConditionCollector)null)) {
         return null;
      } else {
         StringBuilder builder = new StringBuilder();
         ColumnList items = ((OrderByClause)condition).getItems();
         if (items != null && items.size() != 0) {
            boolean appended = false;

            // appended becomes true after each item, so only the first item gets the ORDER BY
            // prefix.
            for(Iterator itemIterator = items.iterator(); itemIterator.hasNext(); appended = true) {
               OrderItem item = (OrderItem)itemIterator.next();
               if (appended) {
                  builder.append(", ");
               } else {
                  builder.append(" ORDER BY ");
               }

               builder.append(formatter.format(item.getExpression()));
               if (item.getDirection().equals(OrderDirection.Desc)) {
                  builder.append(" DESC");
               }
            }

            return builder.toString();
         } else {
            return null;
         }
      }
   }

   /**
    * Comparisons are checked against the dialect's unsupported WHERE elements and passed to
    * buildCondition with that result. AND and OR nodes combine both sides and return null as soon
    * as either side is null. A ListCondition uses only its first operand, reduced. Anything else
    * returns null.
    */
   private ConditionSet buildPredicate(Condition condition, TableRef2 table, EquivalenceSets equivalences, ConditionCollector collector, ExecContext context) throws Exception {
      if (condition instanceof ComparisonCondition) {
         // Bindings are only created when equivalence sets exist, because matchesClause fills them
         // only from those sets.
         Bindings bindings = equivalences == null ? null : new Bindings();
         boolean matches = this.matchesClause(condition, table, this.getClauseParts(ClauseType.Where), equivalences, bindings, collector);
         return ((ComparisonCondition)condition).buildCondition(this.dialect, matches, table, bindings, collector, context);
      } else if (condition instanceof BinaryCondition) {
         BinaryCondition binary = (BinaryCondition)condition;
         ConditionSet left = this.buildPredicate(binary.getLeft(), table, equivalences, collector, context);
         if (left == null) {
            return null;
         } else {
            ConditionSet right = this.buildPredicate(binary.getRight(), table, equivalences, collector, context);
            if (right == null) {
               return null;
            } else {
               return binary.getOperator() == LogicalOp.And ? left.and(right, context) : left.or(right);
            }
         }
      } else if (condition instanceof ListCondition) {
         ConditionSet first = this.buildPredicate(((ListCondition)condition).getOperands().get(0), table, equivalences, collector, context);
         return first == null ? null : first.reduce(context);
      } else {
         return null;
      }
   }

   private List<Object> getClauseParts(ClauseType type) {
      return this.dialect.getUnsupportedElements(type);
   }

   /**
    * Reports whether a condition can be pushed for the table, with side effects. Unsupported
    * SingleSelectionTask nodes go to the collector, and indexed segments are recorded in indexes.
    * A column of another table that has an equivalent here is bound to it and still returns false;
    * the binding travels on to buildCondition.
    */
   private boolean matchesClause(Condition condition, TableRef2 table, List<Object> unsupported, EquivalenceSets equivalences, Bindings bindings, ConditionCollector collector) {
      if (condition.isUnsupportedIn(unsupported)) {
         if (condition instanceof SingleSelectionTask && collector != null) {
            collector.add(condition);
         } else if (bindings != null) {
            bindings.clear();
         }

         return false;
      } else {
         List operands = condition.getOperands();
         if (operands != null) {
            boolean allMatch = true;
            Iterator operandIterator = operands.iterator();

            while(operandIterator.hasNext()) {
               StatusFlags operand = (StatusFlags)operandIterator.next();
               if (!this.matchesClause(operand, table, unsupported, equivalences, bindings, collector)) {
                  // With nothing to collect or bind, the first failure settles the answer.
                  // Otherwise every operand is visited so that all bindings and collected nodes
                  // are gathered.
                  if (bindings == null && collector == null) {
                     return false;
                  }

                  allMatch = false;
               }
            }

            return allMatch;
         } else {
            // The column is recorded on each visit, before the match is decided. So it can be
            // added more than once, and even when the condition is not pushed.
            if (condition instanceof Segment && ((Segment)condition).isIndexed()) {
               ColumnSpec spec = (ColumnSpec)((Segment)condition).getSpec();
               ColumnDefinition definition = new ColumnDefinition(spec.getName(), spec.getType(), spec.getSize());
               String tableName = table.getName().toUpperCase();
               ColumnList2 columns = null;
               if (this.indexes.containsKey(tableName)) {
                  columns = this.indexes.get(tableName);
               } else {
                  columns = new ColumnList2();
                  this.indexes.put(tableName, columns);
               }

               columns.add(definition);
            }

            if (condition.isLiteral()) {
               return true;
            } else if (!(condition instanceof Segment)) {
               if (bindings != null) {
                  bindings.clear();
               }

               return false;
            } else {
               Segment segment = (Segment)condition;
               if (StringUtils.equalsIgnoreCase(segment.getTable().getName(), table.getName())) {
                  return true;
               } else if (equivalences == null) {
                  return false;
               } else {
                  Segment match = equivalences.findMatch(segment, table);
                  if (match != null) {
                     bindings.put(segment, match);
                  }

                  return false;
               }
            }
         }
      }
   }

   /**
    * Plans one table's range candidate from a condition tree. AND passes mode on unchanged and
    * merges both sides. Other logical operators cap the mode at ValuePropagation, keeping
    * whichever of the two compares lower, and combine both sides. Any other node returns null.
    */
   private ValueCandidate planRange(Condition condition, TableRef2 table, List<TableRef2> previousTables, boolean joined, boolean innerJoin, Value mode, TableMetaCache metaCache) throws Exception {
      if (condition instanceof ComparisonCondition) {
         return this.planCompound((ComparisonCondition)condition, table, previousTables, joined, innerJoin, mode);
      } else if (condition instanceof BinaryCondition) {
         BinaryCondition binary = (BinaryCondition)condition;
         Value childMode;
         if (!this.isAndOp(((BinaryCondition)condition).getOperator())) {
            childMode = Value.ValuePropagation;
            if (childMode.compareTo(mode) > 0) {
               childMode = mode;
            }
         } else {
            childMode = mode;
         }

         ValueCandidate left = this.planRange(binary.getLeft(), table, previousTables, joined, innerJoin, childMode, metaCache);
         ValueCandidate right = this.planRange(binary.getRight(), table, previousTables, joined, innerJoin, childMode, metaCache);
         return binary.getOperator() == LogicalOp.And ? ValueMap.merge(left, right, childMode, metaCache) : ValueMap.combine(left, right, childMode, metaCache);
      } else {
         return null;
      }
   }

   /**
    * A candidate needs a column of this table compared with columns of earlier tables only. A
    * non-Segment or computed operand, or a column of a table not yet planned, gives null. With
    * tables [t1, t2] and t2.a = t1.b, planning t2 yields t2.a filtered from t1.b, while planning
    * t1 yields null because t2 is not in previousTables.
    */
   private ValueCandidate planCompound(ComparisonCondition condition, TableRef2 table, List<TableRef2> previousTables, boolean joined, boolean innerJoin, Value mode) {
      ConditionList filters = null;
      Segment ownColumn = null;
      Value effectiveMode;
      // Negation switches propagation off and equality keeps the incoming mode. Other operators
      // are capped at ValuePropagation.
      if (condition.isNegated()) {
         effectiveMode = Value.Inactive;
      } else if (this.isEqualOp(condition.getOperator())) {
         effectiveMode = mode;
      } else {
         effectiveMode = Value.ValuePropagation;
         if (effectiveMode.compareTo(mode) > 0) {
            effectiveMode = mode;
         }
      }

      Iterator operandIterator = condition.getOperands().iterator();

      while(operandIterator.hasNext()) {
         StatusFlags operand = (StatusFlags)operandIterator.next();
         if (!(operand instanceof Segment)) {
            return null;
         }

         if (operand.isComputed()) {
            return null;
         }

         if (StringUtils.equalsIgnoreCase(((AbstractDataColumn)operand).getTable().getName(), table.getName())) {
            // If several operands belong to this table, the last one wins.
            ownColumn = (Segment)operand;
         } else {
            if (!this.usesOnlyColumns(operand, previousTables)) {
               return null;
            }

            // In an outer join, propagation is switched off unless the other side is a literal and
            // the condition is single-valued. The downgrade also holds for every later operand in
            // this loop.
            if (effectiveMode == Value.ValuePropagation && joined && !innerJoin && (!operand.isLiteral() || !condition.isSingleValued())) {
               effectiveMode = Value.Inactive;
            }

            if (filters == null) {
               filters = new ConditionList();
            }

            filters.add(new RangeFilter(new QueryNode((Segment)operand), condition.getOperator(), effectiveMode));
         }
      }

      // Without both an own column and at least one filter there is nothing to propagate.
      if (ownColumn != null && filters != null) {
         QueryNode node = new QueryNode(ownColumn);
         PropagationPair pair = new PropagationPair(node, filters);
         return new ValueCandidate(node, pair);
      } else {
         return null;
      }
   }

   /**
    * A node with operands passes only if every operand passes. A leaf passes if it is a literal,
    * or a column whose table name matches one in tables, ignoring case. Any other leaf fails, and
    * so does every column when tables is empty.
    */
   private boolean usesOnlyColumns(Condition condition, List<TableRef2> tables) {
      List operands = condition.getOperands();
      if (operands != null && operands.size() != 0) {
         Iterator operandIterator = operands.iterator();

         StatusFlags operand;
         do {
            if (!operandIterator.hasNext()) {
               return true;
            }

            operand = (StatusFlags)operandIterator.next();
         } while(this.usesOnlyColumns(operand, tables));

         return false;
      } else {
         if (condition.isLiteral()) {
            return true;
         } else if (!(condition instanceof AbstractDataColumn)) {
            return false;
         } else {
            TableRef2 columnTable = ((AbstractDataColumn)condition).getTable();
            Iterator tableIterator = tables.iterator();

            TableRef2 table;
            do {
               if (!tableIterator.hasNext()) {
                  return false;
               }

               table = (TableRef2)tableIterator.next();
            } while(!StringUtils.equalsIgnoreCase(columnTable.getName(), table.getName()));

            return true;
         }
      }
   }

   /**
    * Plans only WHERE conditions that are not GROUP BY, ORDER BY or HAVING and are
    * ConnectionOwner. Tables are planned in list order, each with the tables before it as
    * previousTables, so candidates draw only on earlier tables. Each result, null included, is
    * added to the planner.
    */
   public void prepare(List<Condition> conditions, List<TableRef2> tables, TableMetaCache metaCache) throws Exception {
      if (!this.initialized) {
         Iterator conditionIterator = conditions.iterator();

         while(true) {
            Condition condition;
            do {
               do {
                  do {
                     if (!conditionIterator.hasNext()) {
                        // The lookup is built after all planning, so it receives the fully filled
                        // ValueMap.
                        this.ensureLookup(tables, metaCache);
                        this.initialized = true;
                        return;
                     }

                     condition = (Condition)conditionIterator.next();
                  } while(condition.isGroupBy());
               } while(condition.isOrderBy());
            } while(!condition.isWhere());

            if (!condition.isHaving() && condition instanceof ConnectionOwner) {
               JoinItem join = ((ConnectionOwner)condition).getJoin();
               boolean joined = join != null;
               boolean innerJoin = joined && join.getType().equals(JoinType.INNER);
               ArrayList previousTables = new ArrayList();

               for(int i = 0; i < tables.size(); ++i) {
                  TableRef2 table = tables.get(i);
                  ValueCandidate result = this.planRange(condition, table, previousTables, joined, innerJoin, Value.Optimized, metaCache);
                  this.planner.addValue(table, result, metaCache);
                  previousTables.add(table);
               }
            }
         }
      }
   }

   private void ensureLookup(List<TableRef2> tables, TableMetaCache metaCache) throws Exception {
      if (this.lookup == null) {
         this.lookup = new WhereLookup(tables, this.planner, metaCache);
      }

   }

   /**
    * Reads back the candidate planned for the table at index, always under Optimized mode.
    */
   public ValueCandidate resolveRange(TableRef2 table, int index, TableMetaCache metaCache) throws Exception {
      return this.planner.getValue(table, index, Value.Optimized, metaCache);
   }

   /**
    * Cartesian product in left-major order: 2 left and 3 right items give 6, and an empty side
    * gives an empty list.
    */
   private List<ComboItem> combineKeys(List<ComboItem> left, List<ComboItem> right, ExecContext context) throws Exception {
      List combined = new ArrayList();
      Iterator leftIterator = left.iterator();

      while(leftIterator.hasNext()) {
         ComboItem leftItem = (ComboItem)leftIterator.next();
         Iterator rightIterator = right.iterator();

         while(rightIterator.hasNext()) {
            ComboItem rightItem = (ComboItem)rightIterator.next();
            combined.add(leftItem.combine(rightItem, context));
         }
      }

      return combined;
   }

   /**
    * Returns one WHERE clause per combination of per-table keys, or a single clause when there are
    * none. extraCondition is ANDed onto each clause, or forms the single clause by itself. With
    * neither, the single clause starts empty.
    */
   public String[] buildWhereClauses(List<Condition> conditions, List<TableRef2> tables, ExecContext context, String extraCondition) throws Exception {
      HashMap orderByClauses = new HashMap();
      this.predicates.clear();
      // Runs first so that limit, offset and the caller's condition list already reflect what was
      // pushed.
      this.collectPushdown(conditions, tables, this.predicates, orderByClauses, context);
      List combinations = new ArrayList();
      Iterator tableIterator = tables.iterator();

      while(tableIterator.hasNext()) {
         TableRef2 table = (TableRef2)tableIterator.next();
         ConditionSet predicate = null;
         if (this.predicates.containsKey(table)) {
            predicate = this.predicates.get(table);
         }

         if (predicate != null) {
            List tableCombinations = predicate.getCombinations();
            // Each table's combinations multiply with those gathered so far: 2 keys on one table
            // and 3 on another give 6 clauses.
            if (combinations.size() > 0) {
               combinations = this.combineKeys(combinations, tableCombinations, context);
            } else {
               combinations = tableCombinations;
            }
         }
      }

      // The array is at least 1 long, so clauses[0] always exists. It is preset for the
      // no-combination case and overwritten by the loop otherwise.
      String[] clauses = new String[combinations.size() > 0 ? combinations.size() : 1];
      clauses[0] = extraCondition != null ? "WHERE " + extraCondition : "";

      for(int i = 0; i < combinations.size(); ++i) {
         clauses[i] = "WHERE " + ((ComboItem)combinations.get(i)).toSql();
         if (extraCondition != null) {
            clauses[i] = clauses[i] + " AND " + extraCondition;
         }
      }

      if (clauses.length > 1) {
         return clauses;
      } else {
         StringBuilder builder = new StringBuilder(clauses[0]);
         TableRef2 firstTable = tables.get(0);
         // Only the first table's ORDER BY is looked up. collectPushdown stores one only for a
         // single table.
         String orderBy = orderByClauses.containsKey(firstTable) ? (String)orderByClauses.get(firstTable) : "";
         if (orderBy.length() > 0) {
            builder.append(orderBy);
         }

         boolean limitSupported = this.dialect.supportsLimit(this.offset);
         boolean offsetSupported = this.dialect.supportsOffset();
         if (this.limit >= 0 && limitSupported) {
            int rowLimit = this.limit;
            // Without native OFFSET the skipped rows must still be fetched, so the limit grows by
            // the offset: limit 10 with offset 5 becomes LIMIT 15.
            if (this.offset >= 0 && !offsetSupported) {
               rowLimit += this.offset;
            }

            builder.append(" LIMIT ").append(rowLimit);
         }

         // OFFSET is written only when it is positive and the dialect supports it, so 0 and -1
         // never appear.
         if (this.offset > 0 && offsetSupported) {
            builder.append(" OFFSET ").append(this.offset);
         }

         clauses[0] = builder.toString();
         return clauses;
      }
   }

   /**
    * Looks up by upper-cased name and returns null if no indexed column was seen for the table.
    */
   public ColumnList2 getIndex(TableRef2 table) {
      String tableName = table.getName().toUpperCase();
      return this.indexes.containsKey(tableName) ? this.indexes.get(tableName) : null;
   }

   /**
    * True only if the latest buildWhereClauses stored an exact predicate for this TableRef2.
    * Before any call the map is empty, so the answer is false.
    */
   public boolean isExactMatch(TableRef2 table) {
      ConditionSet predicate = null;
      if (this.predicates.containsKey(table)) {
         predicate = this.predicates.get(table);
      }

      return predicate != null && predicate.isExact();
   }
}
