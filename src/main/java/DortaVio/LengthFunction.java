package DortaVio;

import java.sql.Types;

/**
 * Computes the length of a string.
 *
 */
public class LengthFunction extends AbstractFunction {

  /**
   * Creates a new instance of the LEN function.
   */
  public LengthFunction() {
    // The last two arguments give the minimum and maximum argument counts, so exactly one argument
    // is required.
    super("LEN", Types.INTEGER, 1, 1);
  }

  /**
   * Computes the length of a string.
   * @param cx Function context.
   * @param formatterArgs Arguments. The first argument is the value
   * whose length is computed.
   * @return The number of characters in the input string, 0 if it is
   * empty. Null if the input is null.
   * @throws Exception on error.
   */
  @Override
  public Object evaluate(FunctionContext cx, Object[] formatterArgs)
      throws Exception {

    checkArgs(formatterArgs);

    // A null input gives null, not 0.
    if (isNull(formatterArgs[0])) {
      return null;
    }

    String data = Converter.asString(formatterArgs[0], (String) null);

    // An empty string gives 0 without calling length.
    if (CommonUtil.isNullOrEmpty(data)) {
      return 0;
    }

    return data.length();

  }

}
