/*
 * Evaluates an aggregate function as a single column of a row set. buildTable prepares each
 * argument and collects a range for each of its conditions. The AggregateProvider then resolves
 * the result type inside an AggregateContext, which looks columns up in those ranges before asking
 * the outer QueryContext. The resolved type is stored in cardinality, so buildTable must run
 * before evaluateRows or evaluateRowsNullable. Those methods evaluate the arguments against a
 * RowBuilder and pass the values to the provider's FunctionDef.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class AggregateQuery extends RowSetBase
{
          
  private QueryContext context;
    
  private AggregateProvider aggregator;
  /** Aggregates are evaluated over the rows of a group. */
  private final boolean aggregating = true;
  
  private FunctionContext contextWrapper;
    
  /**
   * Holds the result column's type; it stays -99 until buildTable sets it, and every ColumnValue
   * built by the evaluate methods carries it.
   */
  private int cardinality = -99;
   
  private String alias;
  
  /**
   * Integer.MAX_VALUE means no limit until setLimit is called on an instance without a parent.
   */
  private int limit = Integer.MAX_VALUE;
    
  /**
   * Hands the outer QueryContext to the aggregate function at evaluation, with getMetadata mapped
   * to the delegate's table metadata.
   */
  class AggregateRowSourceContext extends FunctionContext
  {
    
    private QueryContext delegate;
    
    public AggregateRowSourceContext( QueryContext delegate )
    {
      this.delegate = delegate;
    }

    @Override
    public DbConnection getSession()
    {
      return delegate.getSession();
    }

    @Override
    public SqlDialect getDialect()
    {
      return delegate.getDialect();
    }

    @Override
    public ValueReader getMetadata()
    {
      return delegate.getTableMeta();
    }

    @Override
    public ValueReader getStatement()
    {
      return delegate.getStatement();
    }
    
  }
   
  public AggregateQuery( 
    ColumnSpec2 column, 
    AggregateProvider aggregator, 
    String relationAlias, 
    Condition condition,
    QueryContext context )
  {

    super( column, relationAlias, condition );
    
    // The column alias wins; a null alias, or one that StringUtils.isEmpty rejects, falls back to
    // relationAlias.
    alias = ( column.hasAlias() ) ? column.getAlias() : null;
    if ( StringUtils.isEmpty( alias ) )
    {
      alias = relationAlias;
    }
    
    this.context = context;
    // Built once here and reused for every evaluation.
    this.contextWrapper = new AggregateRowSourceContext( context );
    this.aggregator = aggregator;     
    
  }
     
  @Override
  protected ColumnInfo2 buildTable(
    PushdownContext cresp )
    throws Exception
  {

    // Filled with one entry for each argument condition, in argument order.
    CryptoParams[] ranges = new CryptoParams[ getArguments().size() ];
    int rangeIndex = 0;
        
    Iterator formulas = getArguments().iterator();
    while ( formulas.hasNext() ) 
    {
      StatusFlags rs = 
        (StatusFlags) formulas.next();
      rs.prepare( cresp );
      
      Condition[] query = rs.getConditions();
      for ( int i = 0; i < query.length; i++ )
      {       
        Condition c = query[ i ];        
        ColumnInfo2 cd = null ;
        Range rc = null;
        // A Segment whose expression has a value supplies the expression's owner as the range; the
        // condition's column is looked up only when no range was found.
        if ( c instanceof Segment )
        {
          AbstractSignatureNode cnd = ((Segment)c).getExpression();
          if ( cnd != null && cnd.hasValue() )
          {
            rc = cnd.getOwner();
          }
        }
        if ( rc == null ) cd = c.getColumn( -1, i );
        ranges[ rangeIndex++ ] = 
          new ColumnRange( cd, rc );            
      }
      
    }
    
    AggregateContext actx = new AggregateContext( 
      context, ranges ); 
    
    // The provider sees only the AggregateContext, so the column names it resolves are matched
    // against the collected ranges first.
    TypeDescriptor type = aggregator.resolveType( actx );    
    
    ColumnInfo2 r = new ColumnMeta( 
      -1, "", "", "", "", getSourceName(), 
      getParent() == null ? alias : getName(), 
      type.type,
      0, type.precision, 
      type.scale, type.length, false, false, false, true, 
      true, false, false, null, null, null );  
    
    cardinality = r.getType();
      
    return r;

  }

  @Override
  public void setLimit( int limit )
  {
    // Only an instance without a parent stores the limit; nested aggregates ignore it.
    if ( getParent() == null )
    {
      this.limit = limit;
    }
  }

  @Override
  public int getLimit()
  {
    return limit;
  }

  /** An aggregate is computed over the rows of a group. */
  @Override
  public boolean isAggregate()
  {
    return true;
  }

  @Override
  protected JsonKey evaluateRows( RowBuilder rb )
    throws Exception
  {

    List args = new ArrayList();
    
    Iterator formulas = getArguments().iterator();
    while ( formulas.hasNext() )
    {
      StatusFlags rs = 
        (StatusFlags) formulas.next();
      
      JsonKey value = rs.evaluate( rb );
        
      // Values that are not Dates are passed on unchanged; Dates are also adjusted to the
      // argument's type info.
      Object nv = value.getValue();
      if ( nv != null && 
        ( nv instanceof Date  ) )
      {
        // wrap dates as lob values
        nv = new LobValue( (Date) nv );
        ValueConverter.adjust(
          (LobValue) nv, value.getTypeInfo() );
      }
      
      args.add( nv );
      
    }

    // The function is fetched from the provider on each call and receives the argument values in
    // argument order.
    FunctionDef function = 
      aggregator.getFunction( context );
    
    Object result = function.evaluate( 
      contextWrapper, args.toArray() );
      
    return new ColumnValue( 
      result, cardinality );
    
  }
  
  @Override
  protected JsonKey evaluateRowsNullable( RowBuilder rb )
    throws Exception
  {

    List args = new ArrayList();
    
    Iterator formulas = getArguments().iterator();
    while ( formulas.hasNext() )
    {
      StatusFlags rs = 
        (StatusFlags) formulas.next();
      
      JsonKey value = rs.evaluateNullable( rb );
      // A null result still adds a null argument, so argument positions stay aligned with
      // getArguments().
      if ( value != null )
      {
        Object nv = value.getValue();
        if ( nv != null && 
          ( nv instanceof Date  ) )
        {
          // wrap dates as lob values
          nv = new LobValue( (Date) nv );
          ValueConverter.adjust(
            (LobValue) nv, value.getTypeInfo() );
        }        
        args.add( nv );
      } else
      {
        args.add( null );
      }
    }

    FunctionDef function = 
      aggregator.getFunction( context );
    
    Object result = function.evaluate( 
      contextWrapper, args.toArray() );
      
    return new ColumnValue( 
      result, cardinality );
    
  }
    
  /**
   * Used while the result type is resolved; it adds lookup through the collected ranges and
   * reports isAggregating as true.
   */
  class AggregateContext implements QueryContext
  {
    
    private QueryContext delegate;
    
    private CryptoParams[] columns;
    
    public AggregateContext(
      QueryContext context, 
      CryptoParams[] columns )
    {
      this.delegate = context;
      this.columns = columns;
    }

    @Override
    public DbConnection getSession()
    {
      return delegate.getSession();
    }

    @Override
    public ValueReader getStatement()
    {
      return delegate.getStatement();
    }

    @Override
    public ValueReader getTableMeta()
    {
      return delegate.getTableMeta();
    }

    @Override
    public SqlDialect getDialect()
    {
      return delegate.getDialect();
    }
    
    @Override
    public ColumnInfo2 resolveColumn( Column column )
      throws Exception
    {
      ColumnInfo2 col = null;
      
      CryptoParams[] columns = this.columns;
      // The first entry whose non-null key name equals the column's alias, ignoring case, wins;
      // for example, key "SUM_X" matches alias "sum_x". With no match, the outer context resolves
      // the column.
      for( int i = 0; i < columns.length; i++)
      {
        col = columns[ i ].getKey();
        if ( col != null 
          && StringUtils.equalsIgnoreCase( col.getName(), column.getAlias() ) ) 
        {
          return col;
        }
      }
      
      return delegate.resolveColumn( column );
    }
    
    @Override
    public FunctionDef resolveExpression( ColumnSpec2 expression )
      throws Exception
    {

      return delegate.resolveExpression( expression );
    }

    @Override
    public boolean isAggregating()
    {
      return aggregating;
    }
    
  }
  
}
