package DortaVio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The regexmatch formatter: the text of the attribute value that matches a regular expression.
 */
public class RegexMatchFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(pattern[, integer_group])]' desc='Returns the first match of the regular expression in the attribute value (or of the specified group), or an empty string if there is none.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='pattern' desc='The regular expression.' required='true' />" +
                "<input name='group' desc='The optional number of the group to return.' default='0' />" +
                "<output desc='The matched text.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        int group = params.length > 1 ? StringUtils.parseInt(params[1], 0) : 0;
        try {
            Matcher m = Pattern.compile(params[0]).matcher(value);
            if (!m.find() || group > m.groupCount()) {
                return "";
            }
            return m.group(group) == null ? "" : m.group(group);
        } catch (PatternSyntaxException ex) {
            throw new SqlException(StringUtils.nameOf(this), ex.getMessage());
        }
    }
}
