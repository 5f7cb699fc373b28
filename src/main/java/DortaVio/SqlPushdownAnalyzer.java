package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Determines which parts of a parsed query can be handled by the underlying
 * data source, based on the capabilities of the connection.
 * 
 * This class can be subclassed for any variance needed in query operator handling.
 */
public class SqlPushdownAnalyzer
    implements ClauseAnalyzer
{
	
		// Values of the SQLCapabilityCriteria setting
    public static String FULL = "Full";
    /**
     * These values are matched against formulaMode ignoring case; FULL is never compared in this
     * class.
     */
    public static String PARTIAL = "Partial";
    public static String NO_FORMULA = "NoFormula";



    // Connection capabilities
    protected boolean countSupported;
    protected boolean avgSupported;
    protected boolean maxSupported;
    protected boolean minSupported;
    protected boolean sumSupported;
    protected boolean countDistinctSupported;
    protected boolean stdevSupported;
    protected boolean stdevpSupported;
    protected boolean varSupported;
    protected boolean varpSupported;
    protected boolean leftJoinsSupported;
    protected boolean rightJoinsSupported;
    protected boolean fullJoinsSupported;
    protected boolean innerJoinsSupported;
    protected boolean crossJoinsSupported;
    protected boolean naturalJoinsSupported;
    protected boolean commaJoinsSupported;
    protected boolean subqueriesSupported;
    protected boolean havingSupported;
    protected boolean orderBySupported;
    protected boolean groupBySupported;
    protected boolean limitSupported;
    protected boolean offsetSupported;
    /**
     * One of the SQLCapabilityCriteria values, read in loadCapabilities with PARTIAL as the
     * default.
     */
    protected String formulaMode;

    // Class state
    protected DbConnection connection;
    protected QueryStatement currentQuery;
    /**
     * Shared by every call during one analysis; analyzeQuery is synchronized so two analyses do
     * not mix them.
     */
    private AnalysisResult capabilityResult;
    private List<Object> collected;
    /**
     * Unlike collected, never reset between analyses, so mappings put earlier stay attached to
     * later results.
     */
    private Hashtable<Object, Object> mappings;
		
		
/**
 * Analyzes the given statement, resolved against the connection's catalog when available.
 */
		@Override
    synchronized public ClauseVisitor analyzeQuery(QueryStatement stmt) throws Exception
    {
			// Only a Connection2 offers a catalog; any other connection has the statement analyzed
			// as parsed.
			return (connection instanceof Connection2) ?
					analyze(ColumnCatalog.resolve(stmt, ((Connection2) connection).getCatalog())) :
							analyze(stmt);
    }

		
/**
 * Returns a result with no support.
 */
		@Override
    public ClauseVisitor analyzeDefault(QueryStatement stmt) throws Exception
    {
			return new AnalysisResult(ClauseStatus.None);
    }


/**
 * Sets the connection and loads its capabilities.
 */
		@Override
    public void setConnection(DbConnection con)
    {
			// The connection must be set first, since every capability lookup reads it; a null or
			// non-Connection2 connection turns every capability off.
			this.connection = con;
			loadCapabilities();
    }


		@Override
    public DbConnection getConnection()
    {
      return connection;
    }

    
    /**
     * Evaluates the given relation against the connection's capabilities.
     * @param qs The relation to evaluate
     */
    protected ClauseVisitor evaluateNode(Relation qs)
    {	
      // A compound relation starts at None; both operands then write into the same shared result,
      // and their return values are dropped.
      if (qs instanceof CompoundRelation)
      {
        capabilityResult.setStatus(ClauseStatus.None);
        
    		 CompoundRelation select = (CompoundRelation) qs;

        // Evaluate both operands
        evaluateNode(select.getLeft());
        evaluateNode(select.getRight());
      }
      else if (qs instanceof DerivedRelation)
			{
				capabilityResult.setStatus(ClauseStatus.None);
			}

      // Check Aggregates and Functions
      for (Column sji : qs.getColumns())
			{	
				// Every unsupported column marks Partial; the loop does not stop at the first one.
				if (!isAggregateSupported(sji))
        {
					capabilityResult.setStatus(ClauseStatus.Partial);
        }
      }


			// check table references
			if (qs instanceof SelectRelation)
			{
				for(TableRef2 tableRef: ((SelectRelation) qs).getTableRefs())
				{
					if (!isTableRefSupported(tableRef))
					{
						capabilityResult.setStatus(ClauseStatus.Partial);
					}
				}
			}
			else if(!isTableRefSupported(qs.getTableRef()))
			{
				capabilityResult.setStatus(ClauseStatus.Partial);
			}

			// Loop Joins						
			ColumnList<JoinItem> joins;
      if ((joins = qs.getJoins()) != null)
			{
        for (JoinItem ji : joins)
        {    
          if (!isJoinTypeSupported(ji))
					{
						capabilityResult.setStatus(ClauseStatus.Partial);
            // Unlike the other lists, join checking stops at the first unsupported join.
            break;
					}
        } 
			}

			// several table references while comma joins are not supported
			if ((qs instanceof SelectRelation) && (((SelectRelation)qs).getTableRefs() != null)
						&& (((SelectRelation)qs).getTableRefs().size() > 1) && !commaJoinsSupported)
			{
				capabilityResult.setStatus(ClauseStatus.Partial);				
			}

			
			// check WHERE clause
			if (qs.getWhere() != null)
			{
				// In Partial mode a WHERE clause always makes the result Partial; the check still
				// runs because it can collect outer references, but its result is ignored.
				if (StringUtils.equalsIgnoreCase(PARTIAL, formulaMode))
				{
					capabilityResult.setStatus(ClauseStatus.Partial);
					isExpressionSupported((AbstractSignatureNode)qs.getWhere());
				}
				else
				{
					if (!isExpressionSupported((AbstractSignatureNode) qs.getWhere()))
					{
						capabilityResult.setStatus(ClauseStatus.Partial);
					}
				}
			}

			// check group by list
			if(qs.getGroupBy() != null)
			{
				for(AbstractSignatureNode ge : qs.getGroupBy())
				{
					if(!isGroupBySupported(ge))
					{
						capabilityResult.setStatus(ClauseStatus.Partial);
					}
				}
			}


			// isHavingSupported treats a missing HAVING as supported, so no null check is needed
			// here.
			if((qs instanceof SelectRelation) && !isHavingSupported(((SelectRelation) qs).getHaving()))
			{
				capabilityResult.setStatus(ClauseStatus.Partial);
			}

			// check order by list
			if(qs.getOrderBy() != null)
			{
				for(OrderItem orderItem : qs.getOrderBy())
				{
					if(!isOrderBySupported(orderItem))
					{
						capabilityResult.setStatus(ClauseStatus.Partial);
					}
				}
			}

			// Limit
			if ((qs.getLimitNode() != null) && (!isLimitSupported(qs.getLimitNode())))
			{
				capabilityResult.setStatus(ClauseStatus.Partial);
			}

			// Offset
			if ((qs.getOffsetNode() != null) && !isOffsetSupported(qs.getOffsetNode()))
			{
				capabilityResult.setStatus(ClauseStatus.Partial);
			}

			// Pass along the objects that were collected as unsupported
			if(capabilityResult.getStatus() == ClauseStatus.Partial)
				capabilityResult.setUnsupported(collected);

			// Pass along any collected mappings
			capabilityResult.setMappings(mappings);

			return capabilityResult;
    }


		/**
		 * Tests for JoinItem type compatibility with the underlying data source.
		 * @param joinItem The potential JoinItem to test.
		 * 
		 * @return True if supported, false if unsupported
		 */
		protected boolean isJoinTypeSupported(JoinItem joinItem)
    {
      // Join types without a case count as unsupported.
      switch (joinItem.getType())
      {     
        case LEFT:
          return leftJoinsSupported;
        case RIGHT:
          return rightJoinsSupported;
        case FULL:
          return fullJoinsSupported;
        case INNER:
          return innerJoinsSupported;
        case CROSS:
          return crossJoinsSupported;
        case NATURAL:
          return naturalJoinsSupported;
        case COMMA:
          return commaJoinsSupported;
        default:
          return false; 
      }
    }
		   

    /**
     * Tests for aggregate function compatibility with the underlying data source.  
     * @param sji A Column object to evaluate as a candidate for an aggregate function.
     * 
     * @return True if supported, false if unsupported
     */
    protected boolean isAggregateSupported(Column sji)
    {

      // Every function column passes through here, not only aggregates; names without a flag below
      // are judged only by the registry lookup and their nested function arguments.
      if (sji instanceof FunctionColumn)
      {
        String method = sji.getName();
        sji.getArity();

        // COUNT and COUNT_BIG share one flag.
        if (!countSupported && 
              (StringUtils.equalsIgnoreCase("COUNT", method) 
                || StringUtils.equalsIgnoreCase("COUNT_BIG", method)))
          return false;

        if (!avgSupported && StringUtils.equalsIgnoreCase("AVG", method))
          return false;

        if (!maxSupported && StringUtils.equalsIgnoreCase("MAX", method))
          return false;

        if (!minSupported && StringUtils.equalsIgnoreCase("MIN", method))
          return false;

        if (!sumSupported && StringUtils.equalsIgnoreCase("SUM", method))
          return false;

        if (!countDistinctSupported && StringUtils.equalsIgnoreCase("COUNT_DISTINCT", method))
          return false;

        if (!stdevSupported && StringUtils.equalsIgnoreCase("STDEV", method))
          return false;

        if (!stdevpSupported && StringUtils.equalsIgnoreCase("STDEVP", method))
          return false;

        if (!varSupported && StringUtils.equalsIgnoreCase("VAR", method))
          return false;

        if (!varpSupported && StringUtils.equalsIgnoreCase("VARP", method))
          return false;

        // the function must be known to the connection
        if (connection != null)
        {		
        	// currentQuery must already be set by analyze; with no connection or no registry the
        	// lookup is skipped and the function passes this check.
        	FunctionRegistry fd = connection.getFunctionRegistry(currentQuery.getParsed().getStatement());
          if(fd != null)
          {
          	FunctionDefinition nfc = null;
            try
            {
              // A lookup that throws leaves nfc null, which counts the function as unknown.
              nfc = fd.lookup(sji.getName(), 2, null);
            }
            catch(Exception e)
            {
              // Ignore.
            }
            if(nfc == null || nfc instanceof UnknownFunction)
              return false;
          }
        }


        // Only nested function arguments are checked; other argument kinds are accepted as they
        // are.
        for (AbstractSignatureNode object : ((FunctionColumn) sji).getArguments()) 
        {
          // nested functions must be supported as well
          if (object instanceof FunctionColumn)
          {
            if (!isAggregateSupported((Column)object))
              return false;
          }
        }
        return true;
      }
      else if (sji instanceof SubqueryColumn)
      {
        // A subquery is fine if the driver supports subqueries
        return subqueriesSupported;
      }
      else if (sji instanceof ConstantColumn)
      {
        // Constants go through
        return true;
      }
      else if (sji instanceof CastColumn)
      {
        // Casts won't work
        return false;
      }
      else if (sji instanceof LiteralColumn)
      {
        // Literals won't work
        return false;
      }
      else
      {
        // Any column kind not listed above counts as unsupported.
        return false;
      }
    }


		/**
		 * Checks whether the given table reference is supported by the data source.
		 * @param orderItem The table reference to check
		 * 
		 * @return True if supported, false if unsupported
		 */
		protected boolean isTableRefSupported(TableRef2 orderItem)
		{
			// A relation with no table reference counts as supported.
			if(orderItem == null)
				return true;

			if(orderItem.isSubquery())
				return false;

			if(orderItem.isTableFunction())
				return false;

			return true;
		}


    /**
     * Checks to see if the expression tree represented by this Expression is
     * supported by the DataSource.
     * @param exprtree The expression tree to check
     * 
     * @return True if supported, false if unsupported
     */
    protected boolean isExpressionSupported(AbstractSignatureNode exprtree)
    {
      if (exprtree instanceof LogicalExpression) 
      {
        LogicalExpression le = (LogicalExpression) exprtree;

        // Look at both sides of the Logical Expression

        boolean lsuccess = isExpressionSupported(le.getLeft());
        boolean rsuccess = isExpressionSupported(le.getRight());

        // Both sides were evaluated before this test, never short-circuited, so outer references
        // on the right are collected even when the left fails.
        if (lsuccess && rsuccess)
          return true;
        else
          return false;
      }
      else if (exprtree instanceof NegatedBooleanExpression)
      {
        return isExpressionSupported(((NegatedBooleanExpression) exprtree).getInner());
      }
      else if (exprtree instanceof InSubqueryExpression)
      {
        return subqueriesSupported;
      }
      else if (exprtree instanceof ExistsExpression)
      {
        // An EXISTS whose query reads from a subquery is rejected even when subqueries are
        // supported.
        if (((ExistsExpression) exprtree).getQuery().getTableRef().isSubquery())
          return false;

        return subqueriesSupported;
      }
      else if (exprtree instanceof ComparisonExpression && 
    		  (StringUtils.equalsIgnoreCase(NO_FORMULA, formulaMode) || !subqueriesSupported))
      {
        // Comparisons are checked only in NoFormula mode or without subquery support; otherwise
        // they pass, like any other expression kind.
        ComparisonExpression fe = (ComparisonExpression) exprtree;

        boolean lsuccess = isFunctionSupported(fe.getLeftOperand());
        boolean rsuccess = isFunctionSupported(fe.getRightOperand());

        if (lsuccess && rsuccess)
          return true;
        else
          return false;
      }
      else
      {
        // its another kind of expression
        return true;
      }
    }


    /**
     * Indicates whether a function or an outer reference is supported by the data source.
     * @param functionSignature The operand to check
     * 
     * @return True if supported, false if not
     */
    protected boolean isFunctionSupported(AbstractSignatureNode functionSignature)
    {
      // Functions are checked only in NoFormula mode; in other modes a function operand always
      // passes.
      if (functionSignature instanceof FunctionColumn && 
      		StringUtils.equalsIgnoreCase(NO_FORMULA, formulaMode))
      {
        FunctionColumn fe = (FunctionColumn) functionSignature;
        
        if (connection != null)
        {
          
        	FunctionRegistry fd = connection.getFunctionRegistry(currentQuery.getParsed().getStatement());
          if(fd != null)
          {
          	FunctionDefinition nfc = null;
            try
            {
              nfc = fd.lookup(fe.getName(), 2, null);
            }
            catch(Exception e)
            {
              // Ignore.
            }
            if(nfc == null || nfc instanceof UnknownFunction)
              return false;
          }
        }
        
        // Check the arguments
        for(AbstractSignatureNode arg : fe.getArguments())
        {
          if (functionSignature instanceof FunctionColumn)
          {
            if (!isExpressionSupported(arg))
            return false;
          }
        }
        
        return true;
    	}	
      else if (functionSignature instanceof OuterReference)
      {
      	// Without subquery support the outer reference is recorded for the result's unsupported
      	// list.
      	if(!subqueriesSupported)
      	{
      		collect(functionSignature);
      	}
      	return subqueriesSupported;
      }
      else
      {
        return true;
      }
    }


    /**
     * Check a HAVING expression for supportability. 
     * @param expr The HAVING clause as an expression
     * 
     * @return True if the clause is supported in its entirety, false if any portion is unsupported
     */
    protected boolean isHavingSupported(Expression expr)
    {
      if (expr == null)
        return true;

      if (!havingSupported)
        return false;

      // The cast requires every HAVING expression to be an AbstractSignatureNode.
      return isExpressionSupported((AbstractSignatureNode) expr);
    }


    /**
     * Check an OrderItem for supportability.
     * @param orderByItem The OrderItem
     * 
     * @return whether ORDER BY is supported
     */
    protected boolean isOrderBySupported(OrderItem orderByItem)
    {
    	return orderBySupported;
    }


    /**
     * Check a group by item for supportability.
     * @param groupByItem The group by item as an expression
     * 
     * @return whether GROUP BY is supported
     */
    protected boolean isGroupBySupported(AbstractSignatureNode groupByItem)
    {
    	return groupBySupported;
    }


		/**
		 * Check the limit expression for supportability.
		 * @param limitExpr The expression residing in the Limit clause.
		 * 
		 * @return whether LIMIT is supported
		 */
    protected boolean isLimitSupported(AbstractSignatureNode limitExpr)
    {
			return limitSupported;
    }


		/**
		 * Check the offset expression for supportability. An offset whose value
		 * is negative counts as supported.
		 * @param offsetExpr the expression to check
		 * 
		 * @return whether the offset is supported
		 */
    protected boolean isOffsetSupported(AbstractSignatureNode offsetExpr)
    {
      // If reading the value throws, the result falls back to offsetSupported.
      if(offsetExpr != null && offsetExpr.hasValue())
      {
      	Range range = offsetExpr.getOwner();
      	try
				{
					if(range.getInt(-1) < 0)
						return true;
				}
				catch(Exception e)
				{
				}
      }
			return offsetSupported;
    }

    protected boolean isFeatureEnabled(String name)
    {
   		// Every feature is off for a null or non-Connection2 connection.
   		return (connection instanceof Connection2) ? ((Connection2) connection).isSupportedFeature(name) : false;
    }


		protected String[] getSupportedFunctions()
		{
			// Subclasses may return provider specific function names.
			return CosmosDbDriverInfo.getSqlOperators();
		}

		protected void collect(Object obj)
		{
			// Created on first use; a null list means nothing was collected.
			if(collected == null)
				collected = new ArrayList<Object>();
			collected.add(obj);
		}

		protected void putMapping(Object key, Object value)
		{
			if(mappings == null)
				mappings = new Hashtable<Object, Object>();
			mappings.put(key, value);
		}


		/**
		 * Sets the supportability level of the current result.
		 * @param level The supportability level.
		 * 
		 * @return The current result.
		 */
		protected ClauseVisitor setResultLevel(ClauseStatus level)
		{
			// A result created here starts as Complete before the level is applied.
			if(capabilityResult == null)
				capabilityResult = new AnalysisResult(ClauseStatus.Complete);
			capabilityResult.setStatus(level);
			return capabilityResult;
		}


    /**
     * Starts a new analysis of the given statement.
     */
    private ClauseVisitor analyze(QueryStatement qs) throws Exception
    {
      // Each analysis starts from Complete with no collected objects.
      currentQuery = qs;
			capabilityResult = new AnalysisResult(ClauseStatus.Complete);
			collected = null;

      // Only statements of type 1 are evaluated
      if (qs.getKind() == 1)
      {
        ParsedStatement ss = qs.getParsed();
        // A parsed statement holding no statement gets None.
        if (ss.getStatement() == null)
        {
					return new AnalysisResult(ClauseStatus.None);
        }
        
        if (ss.getSelect() != null)
        {
          // Evaluate Expression tree 
          return evaluateNode(ss.getSelect());
        }
      }

      // Other kinds, and kind-1 statements without a SELECT, count as fully supported.
      return new AnalysisResult(ClauseStatus.Complete);
    }


		/**
		 * Loads the connection capabilities for evaluation
		 */
		private void loadCapabilities()
		{
			// The aggs feature turns on every aggregate except COUNT DISTINCT, which needs its own
			// feature.
			final boolean aggsSupported = isFeatureEnabled("aggs");	

			countSupported = aggsSupported || isFeatureEnabled("count");
			avgSupported = aggsSupported || isFeatureEnabled("avg");
			maxSupported = aggsSupported || isFeatureEnabled("max");
			minSupported = aggsSupported || isFeatureEnabled("min");
			sumSupported = aggsSupported || isFeatureEnabled("sum");
			countDistinctSupported = isFeatureEnabled("countdistinct");
			stdevSupported = aggsSupported || isFeatureEnabled("stdev");
			stdevpSupported = aggsSupported || isFeatureEnabled("stdevp");
			varSupported = aggsSupported || isFeatureEnabled("var");
			varpSupported = aggsSupported || isFeatureEnabled("varp");

			final boolean joinsSupported = isFeatureEnabled("joins");
			// outerjoins turns on left and right joins only; full joins need joins or fulljoins.
			final boolean outerJoinsSupported = isFeatureEnabled("outerjoins");

			leftJoinsSupported = joinsSupported || outerJoinsSupported || 
					isFeatureEnabled("leftjoins");

			rightJoinsSupported = joinsSupported || outerJoinsSupported || 
					isFeatureEnabled("rightjoins");

			fullJoinsSupported = joinsSupported ||
					isFeatureEnabled("fulljoins");

			innerJoinsSupported = joinsSupported ||
					isFeatureEnabled("innerjoins");

			crossJoinsSupported = joinsSupported ||
					isFeatureEnabled("crossjoins");

			naturalJoinsSupported = joinsSupported ||
					isFeatureEnabled("natualjoins");

			commaJoinsSupported = joinsSupported ||
					isFeatureEnabled("commajoins");

			subqueriesSupported = isFeatureEnabled("subqueries");
			havingSupported = isFeatureEnabled("having");
			orderBySupported = isFeatureEnabled("orderby");
			groupBySupported = isFeatureEnabled("groupby");
			limitSupported = isFeatureEnabled("limit");
			offsetSupported = isFeatureEnabled("offset");
			// Without a Connection2 the setting comes from the registry-wide settings; either way
			// PARTIAL is the default.
			if (connection instanceof Connection2)
				formulaMode = ((Connection2) connection).getSetting(ConfigKey.SQLCapabilityCriteria, PARTIAL);
			else
				formulaMode = CosmosDbRegistry.settings.getSetting(ConfigKey.SQLCapabilityCriteria, PARTIAL);
		}


    /** Creates a new instance of the same class as the given analyzer. */
 		public static ClauseAnalyzer createInstance(ClauseAnalyzer parent) throws Exception
    {
 			// The class needs an accessible no-argument constructor; no connection is passed on
 			// here, and a null parent gives null.
 			return parent == null ? null : (ClauseAnalyzer) (parent.getClass().newInstance());
    }

}
