/*
 * Rewrites select lists so that COUNT(DISTINCT x) becomes a single COUNT_DISTINCT(x) column.
 * visitResult walks both sides of a UnionQuery, runs an ErrorCheckVisitor over each other clause
 * first, and then replaces matching columns in place at the same index, keeping the alias.
 */
package DortaVio;

import java.util.List;

class CountDistinctRewriter extends ChainedAction
{
  
  public CountDistinctRewriter( 
    ChainedAction action, List<Exception> errors )
  {
    super( action, errors );
  }
  
  @Override
  public void visitResult( 
    JoinVisitable visitable, JoinContext context )
    throws Exception
  {
    
    // Results that are not a Clause are left alone, and any Clause other than a UnionQuery is
    // handled as a QueryBuilder.
    if ( !( visitable instanceof Clause ) )
    {
      return;
    }

    if ( visitable instanceof UnionQuery )
    {
      visitResult( ((UnionQuery) visitable).getLeft(), context );
      visitResult( ((UnionQuery) visitable).getRight(), context );

      return;
    }

    QueryBuilder query = (QueryBuilder) visitable;
    
    ErrorCheckVisitor ec = 
      new ErrorCheckVisitor( this, 
        errors, context );
    
    query.accept( ec );
    
    if ( ListUtils.isNotEmpty( query.getColumns() ) )
    {
      for( int i = 0; i < query.getColumns().size(); i++ )
      {
        Column col = query.getColumns().get( i );
        if ( col instanceof ColumnSpec2 )
        {
          if ( StringUtils.equalsIgnoreCase( "COUNT", 
            col.getFunctionName() ) )
          {
            ColumnSpec2 cs = (ColumnSpec2) col;
            AbstractSignatureNode exp = 
              cs.getParameters().get( 0 );
            if ( exp instanceof ColumnSpec2 )
            {
              ColumnSpec2 exp2 = (ColumnSpec2) exp;
              if ( StringUtils.equalsIgnoreCase( "DISTINCT", 
                exp2.getFunctionName() ) )
              {
                // The new column takes the DISTINCT call's parameters directly, so COUNT(DISTINCT
                // a, b) becomes COUNT_DISTINCT(a, b) under the COUNT column's alias.
                ColumnSpec2 fc = 
                  new ColumnSpec2( 
                    "COUNT_DISTINCT", 
                    cs.getAlias(), 
                    exp2.getParameters() );
                query.getColumns().set( i, fc ); 
              }
            }                      
          }                                    
        }
      }
    }
    
  }
  
}
