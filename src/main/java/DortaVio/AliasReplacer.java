/*
 * Join rule that rewrites aliases in the GROUP BY or ORDER BY clause of the command, collecting
 * problems in the exception list it was given.
 */
package DortaVio;

import java.util.List;

final class AliasReplacer extends JoinRule {
    private List<Exception> exceptions;

    public AliasReplacer(JoinContext command, List<Exception> exc, JoinType2 replacementType) {
        super(replacementType, command);
        exceptions = exc;
    }

    @Override
    protected void apply(JoinVisitable node) {
      // Any replacement type other than ReplaceAliasInGroupBy selects the ORDER BY context.
      ClauseType ctx = (replacementType == JoinType2.ReplaceAliasInGroupBy) ? ClauseType.Grouping : ClauseType.OrderBy;
      AliasRewriter replacer = new AliasRewriter(null, exceptions, ctx);
      replacer.rewrite(node, command);
    }

    @Override
    protected boolean accepts(JoinVisitable node) {
       return matchesType(node);
    }
}
