package DortaVio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The highlight formatter: the attribute value with the occurrences of a string highlighted.
 */
public class HighlightFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(string[, style])]' desc='Returns the attribute value with every occurrence of the string (ignoring case) enclosed in an HTML span with the highlight style.'>" +
                "<ns prefix=Html             name=http://www.vendor.example/formatters/html />" +
                "<input name='string' desc='The string to highlight.' required='true' />" +
                "<input name='style' desc='The optional CSS style of the highlight.' default='background-color:yellow' />" +
                "<output desc='The highlighted HTML.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        if (params[0].length() == 0) {
            return value;
        }
        String style = params.length > 1 && params[1].length() > 0 ? params[1] : "background-color:yellow";
        Matcher m = Pattern.compile(Pattern.quote(params[0]), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(value);
        return m.replaceAll(Matcher.quoteReplacement("<span style=\"" + style.replace("\"", "&quot;") + "\">") + "$0</span>");
    }
}
