/*
 * Lazy handle to a named script: the constructor derives a lookup key from the resource type, and
 * load fetches the script from the request context and sets its output's base path and full name.
 * getOutput and write delegate to the loaded script, so load has to run before them.
 */
package DortaVio;

class ResourceReference implements ScriptSource
{

  private String key;
  private String resourceType;
  private String site;

  private ScriptSource source;

  public ResourceReference(
    String resourceType,
    String site )
    throws SqlException
  {
    this.resourceType = resourceType;
    this.site = site;
    key = ExpressionVisitor.getPrefix( resourceType ) + "." 
      + ExpressionVisitor.getSuffix( resourceType );
    
    source = null;
  }
    
  public boolean isLoaded()
  {
    return source != null;
  }
    
  public void load( RequestContext rctx )
    throws SqlException
  {
    source = rctx.findScript( key );
    resolveScript( rctx, source, site, resourceType );    
  }
         
  @Override
  public ScriptOutput getOutput()
  {
    return source.getOutput();
  }
  
  @Override
  public void write( RequestContext rctx )
    throws SqlException
  {
    source.write( rctx );
  }
  
  /**
   * Example: a located name a/b/c.sql gives base path a/b, while a name with no slash, or only a
   * leading one, gives an empty base path.
   */
  public static void resolveScript( 
    RequestContext rctx, ScriptSource source, String basePath, String fullname )
  {
    try
    {
      fullname = EnumerationUtils.getFullName( 
        EnumerationUtils.locateResource( rctx, basePath, fullname ) );
      int i = fullname.lastIndexOf( '/' );
      if ( i > 0 )
      {
        basePath = fullname.substring( 0, i );
      } else
      {
        basePath = "";
      }
    } catch ( Exception e )
    {
      // resource could not be located: keep the given path and name
    }
    
    source.getOutput().setBasePath( basePath );
    source.getOutput().setFullName( fullname );
  }
  
}
