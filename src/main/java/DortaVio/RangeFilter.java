package DortaVio;

import java.util.Comparator;

/** specialized expression used for range filter extraction */
class RangeFilter extends NodeBase<QueryNode> implements Comparable<RangeFilter> {
	private ComparisonOperator operator; // comparison operator
	private Value value; // comparison value
	/**
	 * Stateless, so one shared instance serves all sorts.
	 */
	public static NodeOrder ORDER = new NodeOrder();

	/** orders filters by node segment, then by operator rank */
	public static class NodeOrder implements Comparator<RangeFilter> {
		public int compare(RangeFilter l, RangeFilter r) {
			if (l == r)
				return 0;
			Segment ls = l.getNode().getSegment();
			Segment rs = r.getNode().getSegment();
			// Filters on the same segment with the same operator compare equal whatever their
			// nodes, so a TreeSet built on this keeps only one of them.
			if (ls.compareWith((SegmentBase) rs) != 0)
				return ls.compareWith((SegmentBase) rs);
			return l.operatorRank() - r.operatorRank();
		}
	}

	/** constructor with operator and node */
	public RangeFilter(QueryNode node, ComparisonOperator operator, Value value) {
		super(node);
		this.operator = operator;
		this.value = value;
	}

	/** returns comparison operator */
	public ComparisonOperator getOperator() {
		return operator;
	}

	/** returns comparison against given value */
	public boolean isAtLeast(Value v) {
		// True when this filter's value is greater than or equal to v.
		return value.compareTo(v) >= 0;
	}

	/**
	 * compares first by operator, in reverse order, then by node
	 */
	public int compareTo(RangeFilter value) {
		// A higher ordinal sorts first.
		int n = value.operator.ordinal() - operator.ordinal();
		// Ties fall back to the elements, also reversed. Unlike NodeOrder, segments and
		// operatorRank play no part.
		return n != 0 ? n : value.getElement().compareTo(getElement());
	}

	/** returns the filtered node */
	public QueryNode getNode() {return getElement();}

	/** combines this filter with given filter */
	public RangeFilter[] combine(RangeFilter filter, int level) {
		// A level of Integer.MIN_VALUE returns both filters unmerged.
		return Operation.combine(this, filter, level);
	}

	/** returns range node for segment node */
	public AbstractSignatureNode toRange() {
		Segment segment = getNode().getSegment();
		// A segment without a range gives null; an explicit range node takes precedence over the
		// bounds.
		if (!segment.hasRange())
			return null;
		AbstractSignatureNode node = segment.getRangeNode();
		if (node != null)
			return node;
		// Otherwise a literal is built: the empty range, or the segment's lower and upper bounds.
		return segment.isEmptyRange() ? new LiteralValue(Range.empty()) : new LiteralValue(new Range(
				segment.getLowerBound(), segment.getUpperBound(), null));
	}

	/**
	 * returns rank of operator (smaller,smaller_equal,equal,bigger_equal,bigger)
	 */
	public int operatorRank() {
		// The rank picks a row or column of COMBINATION_TABLE. Any other operator gets 5, whose
		// row and column only pass both filters through.
		switch (operator) {
			case SMALLER:
				return 0;
			case SMALLER_EQUAL:
				return 1;
			case EQUAL:
				return 2;
			case BIGGER_EQUAL:
				return 3;
			case BIGGER:
				return 4;
		}
		return 5;
	}

	/** utility class used to specialize merge operations */
	protected static abstract class Operation {
		public static RangeFilter[] combine(RangeFilter first, RangeFilter second, int level) {
			// Returns before setLevel, so neither node's level changes.
			if (level == Integer.MIN_VALUE)
				return new RangeFilter[]{first, second};
			RangeFilter filter1 = first;
			RangeFilter filter2 = second;
			// Both levels are set even when the chosen operation drops one of the filters.
			filter1.getNode().setLevel(level);
			filter2.getNode().setLevel(level);
			// The first filter's rank picks the row and the second's the column. Each off-diagonal
			// cell applies its mirrored cell's rule with arguments swapped, so (a, b) and (b, a)
			// give the same filters in the same order. For example, SMALLER with SMALLER_EQUAL on
			// equal nodes keeps SMALLER either way.
			return COMBINATION_TABLE[filter1.operatorRank()][filter2.operatorRank()].apply(
					filter1, filter2);
		}

		/**
		 * Returns the filters to keep: none, one or two. A result may be a new filter rather than
		 * either input.
		 */
		protected abstract RangeFilter[] apply(RangeFilter m, RangeFilter k);
	}

	/** returns both conditions */
	protected static class PassBoth extends Operation {
		public static Operation INSTANCE = new PassBoth();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			return new RangeFilter[]{m, k};
		}
	}

	/** returns first condition if the nodes are equal */
	protected static class FirstIfEqual extends Operation {
		public static Operation INSTANCE = new FirstIfEqual();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			// Unequal nodes yield an empty array.
			return m.getNode().compareTo(k.getNode()) == 0 ? new RangeFilter[]{m} : new RangeFilter[0];
		}
	}

	/** returns maximum node */
	protected static class MaximumInclusive extends PassBoth {
		public static Operation INSTANCE = new MaximumInclusive();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			int n = m.getNode().compareTo(k.getNode());
			// On a tie the first filter is kept.
			return new RangeFilter[]{n >= 0 ? m : k};
		}
	}

	/** returns maximum node alt */
	protected static class MaximumInclusiveAlt extends MaximumInclusive {public static Operation INSTANCE = new MaximumInclusiveAlt();}

	/** returns minimum node */
	protected static class MinimumInclusive extends PassBoth {
		public static Operation INSTANCE = new MinimumInclusive();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			int n = m.getNode().compareTo(k.getNode());
			// On a tie the first filter is kept.
			return new RangeFilter[]{n <= 0 ? m : k};
		}
	}

	/** returns minimum node alt */
	protected static class MinimumInclusiveAlt extends MinimumInclusive {public static Operation INSTANCE = new MinimumInclusiveAlt();}

	/** returns first condition if its node is not less than the other */
	protected static class FirstIfGreaterEqual extends PassBoth {
		public static Operation INSTANCE = new FirstIfGreaterEqual();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			// When the condition fails, no filter is kept, not even the second one.
			return m.getNode().compareTo(k.getNode()) >= 0 ? new RangeFilter[]{m} : new RangeFilter[0];
		}
	}

	/** returns first condition if its node is greater than the other */
	protected static class FirstIfGreater extends PassBoth {
		public static Operation INSTANCE = new FirstIfGreater();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			return m.getNode().compareTo(k.getNode()) > 0 ? new RangeFilter[]{m} : new RangeFilter[0];
		}
	}

	/** returns first condition if its node is less than the other */
	protected static class FirstIfLess extends PassBoth {
		public static Operation INSTANCE = new FirstIfLess();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			return m.getNode().compareTo(k.getNode()) < 0 ? new RangeFilter[]{m} : new RangeFilter[0];
		}
	}

	/** returns a condition that is not greater than */
	protected static class FirstIfNotGreater extends PassBoth {
		public static Operation INSTANCE = new FirstIfNotGreater();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			return m.getNode().compareTo(k.getNode()) <= 0 ? new RangeFilter[]{m} : new RangeFilter[0];
		}
	}

	/** merges into an equal condition when the nodes are equal, else returns both if first is less */
	protected static class EqualOrBothIfLess extends PassBoth {
		public static Operation INSTANCE = new EqualOrBothIfLess();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			int n = m.getNode().compareTo(k.getNode());
			// Equal nodes merge into a new EQUAL filter on m's node, carrying
			// Value.ValuePropagation instead of either input's value.
			if (n == 0) // merge
			{
				RangeFilter filter = new RangeFilter(m.getNode(), ComparisonOperator.EQUAL,
						Value.ValuePropagation);
				return new RangeFilter[]{filter};
			}
			// A first node that orders above the second yields an empty array.
			return n < 0 ? new RangeFilter[]{m, k} : new RangeFilter[0];
		}
	}

	/** returns first node if it is greater than the other */
	protected static class MaxOfPair extends PassBoth {
		public static Operation INSTANCE = new MaxOfPair();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			// On a tie the second filter is kept.
			return m.getNode().compareTo(k.getNode()) > 0 ? new RangeFilter[]{m} : new RangeFilter[]{k};
		}
	}

	/** returns both conditions if first is less than the other */
	protected static class BothIfLessOrdered extends PassBoth {
		public static Operation INSTANCE = new BothIfLessOrdered();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			return m.getNode().compareTo(k.getNode()) < 0 ? new RangeFilter[]{m, k} : new RangeFilter[0];
		}
	}

	/** returns both filters if first segment is greater than the other */
	protected static class BothIfGreater extends PassBoth {
		public static Operation INSTANCE = new BothIfGreater();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			// Both filters are kept only when the first node orders above the second; otherwise
			// none is kept.
			return m.getNode().compareTo(k.getNode()) > 0 ? new RangeFilter[]{m, k} : new RangeFilter[0];
		}
	}

	/** returns minimum node */
	protected static class MinimumOfPair extends PassBoth {
		public static Operation INSTANCE = new MinimumOfPair();

		@Override
		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			int n = m.getNode().compareTo(k.getNode());
			// On a tie the second filter is kept, so in the SMALLER_EQUAL/SMALLER cell a tie keeps
			// SMALLER.
			return new RangeFilter[]{n < 0 ? m : k};
		}
	}

	/** returns both conditions if first is less than the other */
	protected static class BothIfLess extends PassBoth {
		public static Operation INSTANCE = new BothIfLess();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			return m.getNode().compareTo(k.getNode()) < 0 ? new RangeFilter[]{m, k} : new RangeFilter[0];
		}
	}

	/** reverses arguments to provided op */
	protected static class ReversedMinimum extends MinimumOfPair {
		public static Operation INSTANCE = new ReversedMinimum();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			// Swapped, a tie keeps m, the SMALLER filter in its cell.
			return super.apply(k, m);
		}
	}

	/** reverses arguments to provided op */
	protected static class ReversedFirstIfGreaterEqual extends FirstIfGreaterEqual {
		public static Operation INSTANCE = new ReversedFirstIfGreaterEqual();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			// The kept filter, if any, is k, the second argument.
			return super.apply(k, m);
		}
	}

	/** reverses arguments to provided op */
	protected static class ReversedEqualOrBoth extends EqualOrBothIfLess {
		public static Operation INSTANCE = new ReversedEqualOrBoth();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			return super.apply(k, m);
		}
	}

	/** reverses arguments to provided op */
	protected static class ReversedFirstIfNotGreater extends FirstIfNotGreater {
		public static Operation INSTANCE = new ReversedFirstIfNotGreater();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			return super.apply(k, m);
		}
	}

	/** reverses arguments to provided op */
	protected static class ReversedMaxOrMin extends MaxOfPair {
		public static Operation INSTANCE = new ReversedMaxOrMin();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			// On a tie m is kept.
			return super.apply(k, m);
		}
	}

	/** reverses arguments to provided op */
	protected static class ReversedFirstIfGreater extends FirstIfGreater {
		public static Operation INSTANCE = new ReversedFirstIfGreater();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			return super.apply(k, m);
		}
	}

	/** reverses arguments to provided op */
	protected static class ReversedFirstIfLess extends FirstIfLess {
		public static Operation INSTANCE = new ReversedFirstIfLess();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			return super.apply(k, m);
		}
	}

	/** reverses arguments to provided op */
	protected static class ReversedBothIfLessOrdered extends BothIfLessOrdered {
		public static Operation INSTANCE = new ReversedBothIfLessOrdered();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			// Both come back in the order k, m.
			return super.apply(k, m);
		}
	}

	/** reverses arguments to provided op */
	protected static class ReversedBothIfGreater extends BothIfGreater {
		public static Operation INSTANCE = new ReversedBothIfGreater();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			return super.apply(k, m);
		}
	}

	/** reverses arguments to provided op */
	protected static class ReversedBothIfLess extends BothIfLess {
		public static Operation INSTANCE = new ReversedBothIfLess();

		protected RangeFilter[] apply(RangeFilter m, RangeFilter k) {
			return super.apply(k, m);
		}
	}

	/**
	 * table of range merging operations, indexed by the operator rank of the first
	 * and of the second filter
	 */
	private static Operation[][] COMBINATION_TABLE = new Operation[][]{
			{MinimumInclusiveAlt.INSTANCE, ReversedMinimum.INSTANCE, ReversedFirstIfLess.INSTANCE,
					ReversedBothIfLessOrdered.INSTANCE, ReversedBothIfLess.INSTANCE, PassBoth.INSTANCE},
			{MinimumOfPair.INSTANCE, MinimumInclusive.INSTANCE, ReversedFirstIfNotGreater.INSTANCE,
					ReversedEqualOrBoth.INSTANCE, BothIfGreater.INSTANCE, PassBoth.INSTANCE},
			{FirstIfLess.INSTANCE, FirstIfNotGreater.INSTANCE, FirstIfEqual.INSTANCE, FirstIfGreaterEqual.INSTANCE,
					FirstIfGreater.INSTANCE, PassBoth.INSTANCE},
			{BothIfLessOrdered.INSTANCE, EqualOrBothIfLess.INSTANCE, ReversedFirstIfGreaterEqual.INSTANCE,
					MaximumInclusive.INSTANCE, MaxOfPair.INSTANCE, PassBoth.INSTANCE},
			{BothIfLess.INSTANCE, ReversedBothIfGreater.INSTANCE, ReversedFirstIfGreater.INSTANCE, ReversedMaxOrMin.INSTANCE,
					MaximumInclusiveAlt.INSTANCE, PassBoth.INSTANCE},
			{PassBoth.INSTANCE, PassBoth.INSTANCE, PassBoth.INSTANCE, PassBoth.INSTANCE, PassBoth.INSTANCE, PassBoth.INSTANCE}};
}
