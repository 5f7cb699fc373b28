/*
 * Formatter returning one token of the input split on a delimiter: getInfo gives its info markup
 * and format picks the token by position, returning empty text when nothing matches.
 */
package DortaVio;

public class StringSplitFormatter extends BaseFormatter implements Formatter
{
  @Override
  public String getInfo()
  {
    StringBuilder d = new StringBuilder();
    d.append("<rsb:info title='[rss:attr | ").append(StringUtils.nameOf(this)).append("(delimiter, integer_index)]'");
    d.append(" desc='Splits the string represented by the attribute value into tokens delimited by the first parameter and returns the token at the index specified by the second parameter; counts from the left.'>");
    d.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />");
    d.append("<input name='delimiter' desc='The string used as a separator for splitting the string into tokens.' required='true' />");
    d.append("<input name='index' desc='The index of the token requested where the first token is at index 1.' required='true' />");
    d.append("<output desc='The requested token.'/>");
    d.append("</rsb:info>");
    
    return d.toString();
  }
  
  @Override
  public String format(String s, String[] args)
    throws SqlException
  {
    if (args.length < 2) {
      throw new SqlException(StringUtils.nameOf(this), "You must set two parameters.");
    }
    // The index is parsed with 1 as the fallback; index 0 always yields empty text.
    int pos = StringUtils.toInt(args[1], 1);
    if (pos == 0) {
      return "";
    }
    if (StringUtils.isEmpty(s)) {
      return "";
    }
    // An empty delimiter is treated as a single space.
    String[] tokens = StringUtils.splitTokens(s, false, StringUtils.isEmpty(args[0]) ? " " : args[0]);
    // With tokens a,b,c: 2 gives "b", -1 gives "c", -3 gives "a", and 4 or -4 give empty text.
    int count = tokens.length;
    
    // positive positions count from 1, negative ones from the end
    int p = (pos >= 1) && (pos <= count) ? pos - 1 : (pos < 0) && (count + pos >= 0) ? count + pos : -1;
    if (p == -1) {
      return "";
    }
    return tokens[p];
  }
}
