package DortaVio;

class SqliteDialect extends ExpressionFormatter
{

  public SqliteDialect()
  {
    super( null );
    setParserKind(ParserKind.DEFAULT.clone() );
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
