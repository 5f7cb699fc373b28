/*
 * A formatter that regex-replaces text within an attribute value, leaving the text before an
 * optional start index untouched.
 */
package DortaVio;

public class RegexReplaceFunction extends BaseFormatter implements Formatter
{

  @Override
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | regexreplace(search, replacewith[, integer_startat])]' desc='Replaces all occurrences of the regular expression pattern found in the attribute value with replacewith.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='search'        desc='The regular expression to search with.'   required=true /><input name='replacewith'   desc='The text to replace the match with.'      required=true /><input name='startat'       desc='The optional character index at which to start replacement. Default is 0.' default='0' /><output                     desc='The regex replaced string.'/></rsb:info>";
  }

  @Override
  public String format(final String in, String[] directives) throws SqlException
  {
    if (directives.length < 2)
    {
      throw new SqlException(StringUtils.nameOf(this), "You must provide both the search string and the replacement text to regexreplace.");
    }
    if (StringUtils.isBlank(in))
    {
      return in;
    }
    int start = 0;
    if (directives.length > 2)
    {
      // The parsed start is clamped to 0..length. For example, "aXbXc" with search X, replacement
      // - and start 2 yields "aX" + "b-c".
      start = Math.max(0, Math.min(StringUtils.parseIntOr(directives[2], 0), in.length()));
    }
    // An empty pattern returns the replacement alone, rather than letting replaceAll insert it
    // between characters.
    if ("".equals(directives[0]))
    {
      return directives[1];
    }
    String first = in.substring(0, start);
    // replaceAll treats directives[0] as a regex, and treats $ and \ in the replacement as group
    // references and escapes.
    String end = in.substring(start).replaceAll(directives[0], directives[1]);
    return first + end;
  }

}
