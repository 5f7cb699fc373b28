package DortaVio;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A conjunction of predicates, each kept by its formatted text (negated or
 * not), with the truth value when it is known and the propagations its
 * predicates allow.
 */
public class Term {

	private final Set<String> positive = new LinkedHashSet<String>();
	private final Set<String> negative = new LinkedHashSet<String>();
	private final Boolean known;
	private final boolean simplified;
	private final List<PropagationPair> bindings = new ArrayList<PropagationPair>();

	public Term(boolean negate, String attr, Boolean known, boolean simplified, PropagationPair binder) {
		if (attr != null) {
			if (negate)
				negative.add(attr);
			else
				positive.add(attr);
		}
		this.known = (known != null && negate) ? Boolean.valueOf(!known) : known;
		this.simplified = simplified;
		if (binder != null)
			bindings.add(binder);
	}

	private Term(Set<String> positive, Set<String> negative, Boolean known, List<PropagationPair> bindings) {
		this.positive.addAll(positive);
		this.negative.addAll(negative);
		this.known = known;
		this.simplified = true;
		this.bindings.addAll(bindings);
	}

	private static Term constant(boolean value) {
		return new Term(new LinkedHashSet<String>(), new LinkedHashSet<String>(), Boolean.valueOf(value),
				new ArrayList<PropagationPair>());
	}

	/** SQL AND of two terms. */
	public Term and(Term other, Evaluator eval) {
		if (isFalse() || other.isFalse())
			return constant(false);
		Set<String> pos = new LinkedHashSet<String>(positive);
		pos.addAll(other.positive);
		Set<String> neg = new LinkedHashSet<String>(negative);
		neg.addAll(other.negative);
		for (String p : pos) {
			if (neg.contains(p))
				return constant(false);
		}
		Boolean k;
		if (Boolean.TRUE.equals(known) && Boolean.TRUE.equals(other.known))
			k = Boolean.TRUE;
		else
			k = null;
		List<PropagationPair> b = new ArrayList<PropagationPair>(bindings);
		b.addAll(other.bindings);
		if (Boolean.TRUE.equals(known) && other.known == null)
			return new Term(other.positive, other.negative, null, b);
		if (Boolean.TRUE.equals(other.known) && known == null)
			return new Term(positive, negative, null, b);
		return new Term(pos, neg, k, b);
	}

	/**
	 * SQL OR of two terms. Returns null when the two cannot be merged into one
	 * term, unless force is set: then only the truth value is kept.
	 */
	public Term combine(Term other, boolean force) {
		if (isSatisfied() || other.isSatisfied())
			return constant(true);
		if (isFalse())
			return other;
		if (other.isFalse())
			return this;
		if (positive.equals(other.positive) && negative.equals(other.negative))
			return this;
		if (!force)
			return null;
		Set<String> none = new LinkedHashSet<String>();
		return new Term(none, none, null, new ArrayList<PropagationPair>());
	}

	/** The term with contradictions resolved (p AND NOT p is false). */
	public Term simplify() {
		if (simplified)
			return this;
		for (String p : positive) {
			if (negative.contains(p))
				return constant(false);
		}
		return new Term(positive, negative, known, bindings);
	}

	public boolean isSatisfied() {
		return Boolean.TRUE.equals(known);
	}

	public boolean isUnknown() {
		return known == null;
	}

	public boolean isFalse() {
		return Boolean.FALSE.equals(known);
	}

	/** The SQL predicates the term ANDs: its positive ones, and its negative ones under NOT. */
	public List<String> getPredicates() {
		List<String> list = new ArrayList<String>(positive);
		for (String n : negative)
			list.add("NOT (" + n + ")");
		return list;
	}

	/** The propagations of the term's predicates. */
	public List<PropagationPair> getBindings() {
		return bindings;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Term))
			return false;
		Term t = (Term) o;
		return positive.equals(t.positive) && negative.equals(t.negative)
				&& (known == null ? t.known == null : known.equals(t.known));
	}

	@Override
	public int hashCode() {
		return positive.hashCode() * 31 + negative.hashCode() + (known == null ? 0 : known.hashCode());
	}
}
