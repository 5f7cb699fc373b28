package DortaVio;

/**
 * A node of an expression that is a bare name (for example the unit of
 * TIMESTAMPADD).
 */
public interface NamedNode {

	String getName();
}
