/*
 * Formatter that tests an attribute value against a pattern with PatternMatcher. It returns a
 * match value or a no-match value, which default to the strings true and false; getInfo describes
 * these parameters.
 */
package DortaVio;

public class IfMatchesFunction extends BaseFormatter implements Formatter {

  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | ifmatches(value[, ifmatch][, ifnotmatch])]' desc='Returns true (or ifmatch) if the attribute value matches the first parameter, otherwise false (or ifnotmatch).'><ns prefix=String         name=http://www.formatters.example/formatters/string /><input name='value'      desc='The value that will be compared with the attribute value.' required='true' /><input name='ifmatch'    desc='The optional value returned if the attribute value matches the parameter value.' default='true'  /><input name='ifnotmatch' desc='The optional value returned if the attribute value does not match the parameter value.' default='false' /><output desc='The result of the match.'/></rsb:info>";
  }

  @Override
  public String format(String value, String[] parameters) throws SqlException {
    String ifMatch = "true";
    String ifNotMatch = "false";
    // Only the pattern is required. With parameters ["a*", "yes"], a match returns yes, and a miss
    // falls back to false.
    if (parameters.length < 1) {
      throw new SqlException(StringUtils.getSimpleName(this), "You must set at least one parameter.");
    }
    if (parameters.length > 1) {
      ifMatch = parameters[1];
    }
    if (parameters.length > 2) {
      ifNotMatch = parameters[2];
    }
    return PatternMatcher.matches(value, parameters[0]) ? ifMatch : ifNotMatch;
  }
}
