/*
 * A join rule, created with `JoinType2.RemoveDistinctIfColumnUnique` and a caller-owned error
 * list, that runs a new `SessionVisitor` over a visitable. It adds any thrown `Exception` to that
 * list instead of letting it propagate, so processing can go on.
 */
package DortaVio;

import java.util.List;

final class ExceptionCollectingTask extends JoinRule {

      private List<Exception> errors;

      public ExceptionCollectingTask(JoinContext joinContext, List<Exception> errors) {
          super(JoinType2.RemoveDistinctIfColumnUnique, joinContext);
          this.errors = errors;
      }

      /**
       * Runs the visitor and collects any exception instead of throwing it.
       */
      @Override
      protected void apply(JoinVisitable t) {
          SessionVisitor v = new SessionVisitor(context);
          try {
              t.accept(v);
          } catch (Exception e) {
              // The list is shared with the caller and is not synchronized here. After the rule
              // has run, the caller reads this list to find out whether anything failed.
              errors.add(e);
          }
      }

      @Override
      protected boolean accepts(JoinVisitable adapter) {
          return matchesType(adapter);
      }
  }
