package DortaVio;

/**
 * Base for push-down analysis of a single select query.
 */
public abstract class AbstractSelectExecutor extends SqlPushdownAnalyzer
{

  protected PushdownQueryBuilder queryBuilder;
  protected ColumnLocator resolvedTable;

  protected Exception pendingError; // error raised while evaluating a relation, rethrown after the query

  public abstract void loadCapabilities();
  
  @Override
  public ClauseVisitor analyzeQuery(QueryStatement query) throws Exception
  {
    // Locked on the instance because pendingError, resolvedTable and queryBuilder are per-instance
    // state written while the query is walked.
    synchronized(this)
    {
      pendingError = null;

      ClauseVisitor result = super.analyzeQuery(query);

      // Failures inside evaluateNode are deferred and surface here, after the whole tree has been
      // walked.
      if (pendingError != null)
      {
        throw pendingError;
      }

      return result;
    }
  }

  /**
   * Prepares the query builder for the given relation.
   * @param relation the relation to evaluate.
   */
  @Override
  protected ClauseVisitor evaluateNode(Relation relation)
  {
    try
    {
      resolvedTable = TableResolver.lookup(connection, relation.getTableName());
      // Runs after resolvedTable is set and before queryBuilder is used. Any failure here is
      // stored, a later one overwriting an earlier one, and evaluation goes on.
      loadCapabilities();
      queryBuilder.setResolvedTable(resolvedTable);
      queryBuilder.setStatementType(StatementType.SELECT);
      queryBuilder.setTableName(relation.getTableName());
      queryBuilder.setRelation(relation);
    }
    catch (Exception ex)
    {
      pendingError = ex;
    }
    return super.evaluateNode(relation);
  }

  @Override
  protected boolean isExpressionSupported(AbstractSignatureNode expr)
  {
    // No builder or any error counts as unsupported, so the expression is not pushed down.
    if (queryBuilder == null) return false;

    try
    {
      return queryBuilder.checkExpression(expr, null, false);
    }
    catch(Exception e)
    {
      return false;
    }
  }
}
