package DortaVio;

/** Checks to see if one string contains another string. */
public class ContainsFunction
    extends DateFunctionBase
    implements Formatter {

  /**
   * One formatter instance is shared by every ContainsFunction, so it must hold no per-call state.
   */
  private static final ContainsFormatter formatter
      = new ContainsFormatter();

  /**
   * Returns the description of this function.
   * @return The description markup.
   */
  @Override
  public String getInfo() {
    return "<rsb:info title='CONTAINS(expressionToSearch, expressionToFind)' desc='Returns 1 if expressionToFind is found within expressionToSearch; otherwise, 0.'><ns prefix=SqlString         name=http://www.formatters.example/formatters/string /><input name='expressionToSearch' desc='The character expression, typically a column, to search.' req='true'/><input name='expressionToFind' desc='The character expression to find.' req='true'/><output desc='Returns 1 if expressionToFind is found within expressionToSearch; otherwise, 0.' xs:type='int'/></rsb:info>";
  }

  /**
   * Checks whether the second argument is found within the first.
   * @param args The expression to search and the expression to find.
   * @return "1" if found; otherwise, "0".
   */
  @Override
  public String format(String[] args) throws SqlException {

    // Exactly two arguments are accepted; any other count fails before the formatter runs.
    if (args.length != 2) {
      throw FunctionException.create(CommonUtil.getName(this), "Two parameters are required.", new Object[0]);
    }

    // The extra arguments are the results for found ("1") and not found ("0").
    return formatter.apply(args[0], new String[] {args[1], "1", "0"});

  }

}
