/*
 * Builds a timestamp from five arguments, read in order as year, month, day, hour and minutes,
 * with the seconds always set to zero.
 */
package DortaVio;

import java.sql.Types;

public class SmallDateTimeFromPartsFunction extends AbstractFunction {

  public SmallDateTimeFromPartsFunction() {
    super("SMALLDATETIMEFROMPARTS", Types.TIMESTAMP, 5, 5);
  }


  @Override
  public Object evaluate(
    final FunctionContext context, final Object[] args
  ) throws Exception {
    checkArgs(args);

    // Parts start at zero and are replaced only by successful conversions; any failure throws
    // before the ClockProvider is built.
    int y = 0, m = 0, d = 0, h = 0, mi = 0;

    // Each part is converted on its own, so a failed conversion is reported with an error naming
    // that part instead of the converter's own exception.
    try {
      y = converter.toInt(args[0], 0);
    }
    catch (Exception e) {
      throw ErrorFactory.create("Function", ErrorFactory.create(
        "Year is not a valid value."), new Object[0]
      );
    }

    try {
      m = converter.toInt(args[1], 0);
    }
    catch (Exception e) {
      throw ErrorFactory.create("Function", ErrorFactory.create(
        "Month is not a valid value."), new Object[0]
      );
    }

    try {
      d = converter.toInt(args[2], 0);
    }
    catch (Exception e) {
      throw ErrorFactory.create("Function", ErrorFactory.create(
        "Day is not a valid value."), new Object[0]
      );
    }

    try {
      h = converter.toInt(args[3], 0);
    }
    catch (Exception e) {
      throw ErrorFactory.create("Function", ErrorFactory.create(
        "Hour is not a valid value."), new Object[0]
      );
    }

    try {
      mi = converter.toInt(args[4], 0);
    }
    catch (Exception e) {
      throw ErrorFactory.create("Function", ErrorFactory.create(
        "Minutes is not a valid value."), new Object[0]
      );
    }

    return new ClockProvider(y, m, d, h, mi, 0);
  }
}
