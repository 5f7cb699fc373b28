package DortaVio;

/**
 * A compiled keyword of a script: it runs in a run of the engine and can be written out by an
 * {@link ExpressionVisitor}.
 */
public interface ScriptStatement
{
	/** Runs the keyword. */
	void execute(ServiceContext context) throws SqlException;

	/** The name the keyword is written with (rsb:throw...). */
	String getName();

	/** Writes the keyword to a visitor. */
	void generate(ExpressionVisitor visitor) throws SqlException;
}
