/*
 * Contract for a named action that runs against a ScriptInstance.
 */
package DortaVio;

public interface ScriptAction 
{
  
  public String getName();

  public void execute( 
    ScriptInstance instance ) throws Exception;

}
