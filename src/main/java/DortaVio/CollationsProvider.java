/*
 * Builds the collations system table in memory: each entry of CollationInfo.ALL becomes one row
 * keyed by column name, with YES or NO for the two flags, and the rows are wrapped in an
 * InMemoryResultSet with the inherited relation and columns.
 */
package DortaVio;

import java.util.ArrayList;

final class CollationsProvider extends SystemTableBase
{

  public CollationsProvider( ColumnMeta[] columnList )
  {
    super(null, null, columnList);
  }
  
  @Override
  public ResultSetWrapper createReader()
    throws Exception
  {
    ArrayList tableValues = new ArrayList();
    for ( int i = 0; i < CollationInfo.ALL.length; i++ )
    {
      CollationInfo collation = CollationInfo.ALL[i];
      PropertyBag row = DocumentUtils.newResult();
      row.put( "COLLATION_NAME", collation.getCollationName() );
      row.put( "CHARACTER_SET_NAME", collation.getCharacterSetName() );
      // Numbers are stored as strings by concatenating an empty string.
      row.put( "ID", collation.getId() + "" );
      row.put( "IS_DEFAULT", collation.isDefault() ? "YES" : "NO" );
      row.put( "IS_COMPILED", collation.isCompiled() ? "YES" : "NO" );
      row.put( "SORTLEN", collation.getSortLength() + "" );
      tableValues.add( row );
    }
    
    ResultSetWrapper result = new InMemoryResultSet( 
      relation, tableValues, columns );

    return result;
  }

}
