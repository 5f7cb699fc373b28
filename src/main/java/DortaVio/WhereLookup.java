package DortaVio;

import java.util.List;

/**
 * The column equalities the WHERE planner found across the tables of a
 * query (a = b puts a and b in one equivalence set), used to push a
 * predicate on one column to the table of an equal column.
 */
public class WhereLookup {

	private final EquivalenceSets equivalences = new EquivalenceSets();

	public WhereLookup(List<TableRef2> tables, ValueMap planner, TableMetaCache metaCache) throws Exception {
		for (TableRef2 table : tables) {
			ValueCandidate candidate = planner.get(table);
			if (candidate == null || candidate.getNode() == null || candidate.getFilters() == null)
				continue;
			for (RangeFilter filter : candidate.getFilters()) {
				if (filter.getOperator() == ComparisonOperator.EQUAL && filter.getNode() != null
						&& filter.getNode() != candidate.getNode())
					equivalences.merge(candidate.getNode(), filter.getNode());
			}
		}
	}

	public EquivalenceSets getEquivalenceSets() {
		return equivalences;
	}
}
