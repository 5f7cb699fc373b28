/*
 * Maps a date's month to its calendar quarter, returning null for a null argument and raising a
 * function error for any month outside 1 to 12.
 */
package DortaVio;

import java.sql.Types;

/**
 * The quarter function. Returns the quarter
 * of a specified date.
 *
 */
public class QuarterFunction extends AbstractFunction {

  public QuarterFunction() {
    super("QUARTER", Types.INTEGER, 1, 1);
  }


  @Override
  public Object evaluate(
    final FunctionContext context, final Object[] args
  ) throws Exception {
    checkArgs(args);

    if (isNull(args[0])) {
      return null;
    }

    int month = converter.toDate(args[0], new ClockProvider()).getMonth();

    // The first range that fits wins, so month 8 passes the checks at 3 and 6 and returns 3.
    if (month > 0) {
      if (month <= 3) {
        return 1;
      }
      else if (month <= 6) {
        return 2;
      }
      else if (month <= 9) {
        return 3;
      }
      else if (month <= 12) {
        return 4;
      }
      else {
        throw ErrorFactory.create("Function", ErrorFactory.create(
          "Month is not a valid value."), new Object[0]
        );
      }
    }
    else {
      throw ErrorFactory.create("Function", ErrorFactory.create(
        "Month is not a valid value."), new Object[0]
      );
    }
  }
}
