package DortaVio;

/**
 * Something the driver installs into a run of the script engine before the script runs.
 */
public interface EnginePlugin
{
	void install(ServiceContext context) throws SqlException;
}
