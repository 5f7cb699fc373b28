package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a query pushed to the data source: queries whose results
 * together (UNION ALL) make the result of the query.
 */
public class UnionResult extends Clause {

	private final List<Clause> parts = new ArrayList<Clause>();

	public UnionResult() {
		super(new EmptySource());
	}

	public void add(Clause part) {
		parts.add(part);
	}

	public List<Clause> getParts() {
		return parts;
	}

	@Override
	public Object clone() {
		UnionResult copy = new UnionResult();
		copy.copyFrom(this);
		for (Clause p : parts)
			copy.parts.add((Clause) p.clone());
		return copy;
	}
}
