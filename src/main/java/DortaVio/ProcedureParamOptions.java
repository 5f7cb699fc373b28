package DortaVio;

/**
 * How the parameters of stored procedures are looked up.
 */
public class ProcedureParamOptions {
	/** Look the names up as they are, not as patterns. */
	public boolean exactMatch = false;

	/** Look in every procedure when none is given. */
	public boolean expandProcedures = false;

	/** Include the hidden parameters. */
	public boolean includeHidden = false;

	/** Include the parameters of every direction (also the result columns). */
	public boolean includeAllDirections = false;
}
