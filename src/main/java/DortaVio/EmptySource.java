package DortaVio;

/**
 * The plain SQL dialect: the parser's defaults, with no source-specific
 * syntax (for queries the engine builds itself).
 */
public class EmptySource extends DialectSupport {

	public EmptySource() {
	}
}
