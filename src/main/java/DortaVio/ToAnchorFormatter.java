package DortaVio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The toanchor formatter: the attribute value with its URLs made into HTML links.
 */
public class ToAnchorFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([target])]' desc='Returns the attribute value with every http, https or ftp URL replaced by an HTML anchor that links to it.'>" +
                "<ns prefix=Html             name=http://www.vendor.example/formatters/html />" +
                "<input name='target' desc='The optional target window of the links.' default='' />" +
                "<output desc='The text with links.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String target = params.length > 0 && params[0].length() > 0 ? " target=\"" + params[0].replace("\"", "&quot;") + "\"" : "";
        Matcher m = URL.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"" + m.group() + "\"" + target + ">" + m.group() + "</a>"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static final Pattern URL = Pattern.compile("(https?|ftp)://[^\\s<>\"']+");
}
