package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A clause of a parsed statement: the tables and joins it names, and where
 * it starts and ends in the SQL text.
 */
abstract class SqlClause implements Node, Cloneable {

	protected List<TableRef2> tables = new ArrayList<TableRef2>();
	protected List<JoinItem> joins = new ArrayList<JoinItem>();
	protected int startPosition = -1;
	protected int endPosition = -1;

	protected SqlClause() {
	}

	/** Starts a clause at the current position of the tokens. */
	protected SqlClause(TokenStream stream) {
		this.startPosition = stream.position();
	}

	/** Marks the end of the clause at the current position of the tokens. */
	protected void end(TokenStream stream) {
		this.endPosition = stream.position();
	}

	public List<TableRef2> getTables() {
		return tables;
	}

	public List<JoinItem> getJoins() {
		return joins;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	@Override
	public abstract Object clone();
}
