package DortaVio;

/**
 * A script a request can run: its compiled <code>rsb:script</code> element (which carries the
 * base path and full name of the script) and the run of the script in a request.
 */
public interface ScriptSource
{
	/** The compiled rsb:script element of the script. */
	ScriptOutput getOutput();

	/** Runs the script in the run of the request. */
	void write(RequestContext rctx) throws SqlException;
}
