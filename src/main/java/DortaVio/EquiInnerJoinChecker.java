package DortaVio;

import java.util.List;

/**
 * Rule that checks for conformance on equi-join.
 */
final class EquiInnerJoinChecker extends JoinRule {
    /**
     * Shared with the caller, so validation failures land in the caller's list.
     */
    private List<Exception> errors;

    /**
     * Initializes a new instance of the EquiInnerJoinChecker class using the supplied
     * context.
     */
    public EquiInnerJoinChecker(JoinContext context, List<Exception> errors) {
        super(JoinType2.EquiInnerJoin, context);

        this.errors = errors;
    }

    /**
     * Apply the rule to this node.
     */
    @Override
    protected void apply(JoinVisitable node) {
        // A new validator is made for each node. The node must be a Clause or the cast throws
        // ClassCastException.
        JoinValidator v = new JoinValidator(null, errors);
        v.validate((Clause)node, context);
    }
 
    /**
     * Whether rule accepts this node.
     */
    @Override
    protected boolean accepts(JoinVisitable node) {
        // Only nodes matching the EquiInnerJoin type given to the base reach apply.
        return matchesType(node);
    }
}
