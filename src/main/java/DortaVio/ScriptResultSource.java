package DortaVio;

/**
 * A stage that gives the results the scripts of its schemas produced, by script name.
 */
public interface ScriptResultSource {

	ResultSetWrapper getScriptResult(String name) throws Exception;

	ResultSetWrapper getScriptResultByName(String name) throws Exception;
}
