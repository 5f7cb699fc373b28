/*
 * Output handler for collection responses: configure names the result type
 * Collection(schema.entityOutput), turns result wrapping off and rebuilds column formats from the
 * data set's fields. execute answers 204 without output when a non-raw data set has no fields and
 * nothing was output, and setErrorStatus maps the error flag to 400 or 200 on the _response
 * parameter set.
 */
package DortaVio;

public class WebCollectionOutput extends OutputHandlerBase
{

  @Override
  public void configure( 
    RequestContext reqCtx )
    throws SqlException
  {
    super.configure( reqCtx );

    wrapResults = false;
    
    resultType = "Collection(" + schemaName + "." + entityName + "Output)";

    if ( dataSet != null )
    {
      columnFormats.clear();
      for ( int i = 0; i < dataSet.fields.size(); i++ )
      {
        FieldInfo ds = (FieldInfo) dataSet.fields.get( i );
        String name = ds.name;
        String title = ds.title;
        if ( StringUtils.isEmpty( title ) ) title = ds.name;
        String format = ds.format;
        // Formats are keyed by the lower-case field name, and the title falls back to the name
        // when empty.
        columnFormats.put( name.toLowerCase(), new OutputFormat.ColumnFormat( title, format ) );
      }
    }
  }
  
  @Override
  public void execute( 
    RequestContext reqCtx )
    throws SqlException
  {   
    if ( !rawOutput && dataSet != null )
    {
      if ( ( dataSet.fields == null 
        || dataSet.fields.size() == 0 ) )
      {
        if ( outputCount <= 0 )
        {
          ParameterSet value = reqCtx.getParameterSet( "_response" );
          if ( value != null )
            value.set( "statuscode", "204" );
          
          return;
        }
      }
    }

    super.execute( reqCtx );
    
  }
  
  @Override
  protected void setErrorStatus( 
    RequestContext reqCtx,
    boolean value )
    throws SqlException
  {
    ParameterSet resp = reqCtx.getParameterSet("_response");
    if ( resp != null )
    {
      if ( value )
        resp.set( "statuscode", "400" );
      else
        resp.set( "statuscode", "200" );
    }
  }

}
