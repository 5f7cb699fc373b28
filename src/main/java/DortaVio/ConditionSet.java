package DortaVio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ConditionSet {
	private List<Term> terms;
	private Term resolved;

	public ConditionSet(List<Term> terms) {
		this.terms = terms;
	}

	public ConditionSet(boolean negate, String attr, Boolean known,
			PropagationPair binder) {
		this(new Term(negate, attr, known, false, binder));
	}

	private ConditionSet(Term term) {
		terms = new ArrayList<Term>();
		terms.add(term);
	}

	/**
	 * Builds the cross product of both term lists: 2 terms here and 3 in other give 6 terms. An
	 * empty list on either side gives an empty set.
	 */
	public ConditionSet and(ConditionSet other, Evaluator eval) throws Exception {
		List<Term> result = new ArrayList();
		for (Term x : terms) {
			for (Term y : other.terms) {
				result.add(x.and(y, eval));
			}
		}
		return new ConditionSet(result);
	}

	public ConditionSet or(ConditionSet other) {
		HashSet<Term> result = new HashSet();
		for (Term x : terms) {
			for (Term y : other.terms) {
				Term disjunction = x.combine(y, false);
				// When the two terms cannot be merged, both are kept as they are. The HashSet
				// drops duplicates, so the resulting order does not follow the input order.
				if (disjunction == null) {
					result.add(x);
					result.add(y);
				} else {
					result.add(disjunction);
				}
			}
		}
		List<Term> reduced = new ArrayList();
		for (Term t : result) {
			reduced.add(t);
		}
		return new ConditionSet(reduced);
	}

	public ConditionSet reduce(Evaluator eval) throws Exception {
		// Requires at least one term. An empty list throws IndexOutOfBoundsException here.
		Term c = terms.get(0).simplify();
		for (int i=1; i<terms.size(); i++) {
			c = c.and(terms.get(i).simplify(), eval);
		}
		return new ConditionSet(c);
	}

	/**
	 * Must run before isSatisfied, isUnknown or isFalse, which otherwise fail on a null resolved
	 * term.
	 */
	public void resolve() {
		Term c = terms.get(0);
		for (int i=1; i<terms.size(); i++) {
			c = c.combine(terms.get(i), true);
		}
		resolved = c;
	}

	public boolean isSatisfied() {
		return resolved.isSatisfied();
	}

	public boolean isUnknown() {
		return resolved.isUnknown();
	}

	public boolean isFalse() {
		return resolved.isFalse();
	}

	public boolean hasMultipleTerms() {
		return terms.size() > 1;
	}

	public List<Term> getTerms() {
		return terms;
	}

	/** True when a term is not known to be exact: the engine filters the rows again. */
	public boolean hasResidual() {
		for (Term t : terms) {
			if (t.isUnknown())
				return true;
		}
		return false;
	}

	/** True when every term that can hold gives predicates that the source can filter on. */
	public boolean isSupported() {
		boolean any = false;
		for (Term t : terms) {
			if (t.isFalse())
				continue;
			// A term that can hold but has no predicate makes the whole set unsupported.
			if (t.getPredicates().isEmpty())
				return false;
			any = true;
		}
		// Is false when the list is empty or when every term is false.
		return any;
	}

	/** True when the pushed predicates select exactly the rows of the condition. */
	public boolean isExact() {
		return !hasResidual();
	}

	/** The WHERE clauses the condition pushes: one combination of predicates for each term that can hold. */
	public List<ComboItem> getCombinations() {
		List<ComboItem> list = new ArrayList<ComboItem>();
		for (Term t : terms) {
			if (t.isFalse())
				continue;
			ComboItem item = null;
			for (String p : t.getPredicates()) {
				ComboItem one = new ComboItem(p);
				item = item == null ? one : item.combine(one, null);
			}
			// A term with no predicates adds no combination.
			if (item != null)
				list.add(item);
		}
		return list;
	}
}
