package DortaVio;

/**
 * Tests the connection (the sys_connect table): lists the databases of the account with the
 * credentials of the connection; an error tells why the connection fails.
 */
public class TestConnectionOperation extends SqlTranslator implements Command {
	private static final String DATABASES_PATH = "dbs";

	@Override
	public void execute(QueryContext2 context) throws SqlException {
		initialize(context);
		initOpSettings(context);
		properties.set("token", getAuthToken("GET", "", DATABASES_PATH));
		properties.set("x-ms-date", dateHeader);
		properties.set("repeatelementxpath", "/json/Databases");
		properties.set("requesttype", "GET");
		properties.set("url", accountEndpoint + "/" + DATABASES_PATH);
		context.execute(new QueryPageHandler(), properties);
	}
}
