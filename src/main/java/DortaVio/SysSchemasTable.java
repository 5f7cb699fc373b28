/*
 * System table sys_schemas listing the schemas of one catalog. fetch takes the catalog name from
 * the query clause, asks the executor's connection for its schemas and turns each one into a row
 * of CatalogName and SchemaName, with applyValues filling any further columns.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class SysSchemasTable extends SystemTable
{ 

  public final static int CATALOG_NAME_INDEX = 0;
  public final static int SCHEMA_NAME_INDEX = 1;
    
  public SysSchemasTable()
    throws Exception
  {
    super( "sys_schemas" );
    
    // Two fixed columns and no extra properties, so the column array has length 2.
    columnOffset = 2;
    properties = new ColumnDef[ 0 ];
    columns = new ColumnInfo2[ columnOffset 
      + properties.length ];
                    
    columns[ 0 ] = createStringColumn( 0, "CatalogName", 255  );
    columns[ 1 ] = createStringColumn( 1, "SchemaName", 255  );

    initColumns();
  }

  @Override
  public List<PropertyBag> fetch( MetadataReader executor, Clause clause, ColumnList2 columns  )
    throws Exception
  {
    List tableRows = new ArrayList();
    
    SchemaMetadata[] schemas = null;
    
    try
    {
      String catalogName = resolveSingle( clause, "CatalogName", columns );
      // The executor has to be a ConnectionAwareExecutor whose connection is a Connection2; any
      // failure in this block, a failed cast included, is rethrown as SqlException with the table
      // name.
      Connection2 conn = 
        (Connection2) ((ConnectionAwareExecutor) executor).getConnection();
      
      schemas = conn.getSchemas( catalogName );      
    } catch( Exception ex )
    {
      throw new SqlException( tableName, StringUtils.getMessage( ex ), ex );      
    }

    if ( schemas != null )
    {
      for ( SchemaMetadata schema : schemas )
      {        
        // Sized from the columns field rather than the columns parameter, so each row has one slot
        // per table column.
        Vector nrow = new Vector( this.columns.length );
        nrow.setSize( this.columns.length );
        
        nrow.set( CATALOG_NAME_INDEX, schema.getCatalogName() );
        nrow.set( SCHEMA_NAME_INDEX, schema.getSchemaName() );

        applyValues( nrow, schema );
        
        tableRows.add( new RequestLogEntry( 
          new ParameterSet( "", new ValueRow( 
            false, columnIndex, nrow, null ) ), 
            true ) );        
      }          
    }
    
      
    return tableRows;
    
  }

}
