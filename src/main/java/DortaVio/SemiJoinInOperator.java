package DortaVio;

import java.util.List;

/**
 * <p>
 * The SEMI/ANTI JOIN portion of the IN operator is used for subqueries that can be rewritten.
 * </p>
 *
 */
final class SemiJoinInOperator extends JoinRule
{
    private List<Exception> errors = null;

    /**
     * <p>
     * Constructor
     * </p>
     * @param context the context
     * @param errors any errors to report
     */
    public SemiJoinInOperator(JoinContext context, List<Exception> errors)
    {
        super(JoinType2.SemiAntiJoinIN, context);
        this.errors = errors;
    }

    /**
     * <p>
     * Rewrites the subquery in the IN operator to a SEMI JOIN
     * </p>
     * @param clause the clause to rewrite
     */
    @Override
    protected void apply(JoinVisitable clause)
    {
        // Each stage is built around the next, from the union updater outward to the reducer, and
        // all stages report into the same error list.
        UnionUpdater unionUpdater = new UnionUpdater(JoinType2.SemiAntiJoinIN, null, errors);
        SubqueryInliner inliner = new SubqueryInliner(unionUpdater, errors);
        SubqueryUpdater subqueryUpdater = new SubqueryUpdater(inliner, errors);
        JoinReducer reducer = new JoinReducer(subqueryUpdater, errors);
        reducer.reduce((Clause) clause, context);
    }

    /**
     * <p>
     * Determines if an additional pass is need to see if this rule can still apply.
     * </p>
     * @param clause the clause
     * @return true if we need to recurse and try joins again
     */
    @Override
    protected boolean needsAnotherPass(JoinVisitable clause)
    {

        FlagCollectingVisitor visitor = new FlagCollectingVisitor();
        try
        {
            // A failure while visiting is recorded in errors rather than thrown. The answer then
            // comes from what the visitor gathered before it stopped, and errors must not be null
            // on that path.
            clause.accept(visitor);
        }
        catch (Exception ex)
        {
            errors.add(ex);
        }

        return visitor.getRelationQueried();
    }
}
