package DortaVio;

/**
 * The statement factory a connection uses when its provider gives none of its own.
 */
public class DefaultStatementFactory extends StatementFactory {

	public DefaultStatementFactory() {
		super();
	}
}
