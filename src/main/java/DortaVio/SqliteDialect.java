/*
 * Dialect named Sqlite with its own copy of the default identifier quoting rules; clone builds a
 * fresh instance instead of copying state.
 */
package DortaVio;

class SqliteDialect extends ExpressionFormatter
{

  public SqliteDialect()
  {
    super( null );
    setIdentifierRules(IdentifierQuoter.DEFAULT.clone() );
  }

  @Override
  public String getName() 
  { 
    return "Sqlite"; 
  }

  @Override
  public ExpressionFormatter clone()
  {
    return new SqliteDialect();
  }
}
