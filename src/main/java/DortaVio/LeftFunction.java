/*
 * Implements a two-argument LEFT function that returns VARCHAR. It gives null when either argument
 * is null, throws for a negative count, and otherwise returns the first count characters.
 */
package DortaVio;

import java.sql.Types;

public class LeftFunction extends AbstractFunction {
   public LeftFunction() {
      super("LEFT", Types.VARCHAR, 2, 2);
   }

   @Override
   public Object evaluate(FunctionContext context, Object[] args) throws Exception {
      String text;
      int count;
      this.checkArguments(args);
      if (this.isNull(args[0]) || this.isNull(args[1])) {
         return null;
      }
      text = Converter.getString(args[0], (String)null);
      int index = -1;
      count = Converter.getInt(args[1], 0);
      if (count < 0) {
         throw ErrorFactory.wrap("Function", ErrorFactory.create("The count value requires a positive number."), new Object[0]);
      }
      // The count is capped at the text length: LEFT('abc', 5) gives 'abc' because min(3, 5) is 3,
      // and a count of 0 gives "".
      return text.substring(0, Math.min(text.length(), count));
   }
}
