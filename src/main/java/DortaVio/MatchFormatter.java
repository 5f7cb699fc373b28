package DortaVio;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The match formatter: whether the whole attribute value matches a regular expression.
 */
public class MatchFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(pattern[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the whole attribute value matches the regular expression, false (or iffalse) otherwise.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='pattern' desc='The regular expression.' required='true' />" +
                "<input name='iftrue' desc='The optional value returned if the attribute value matches.' default='true' />" +
                "<input name='iffalse' desc='The optional value returned otherwise.' default='false' />" +
                "<output desc='The string true/false or iftrue/iffalse as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        String ifTrue = params.length > 1 ? params[1] : "true";
        String ifFalse = params.length > 2 ? params[2] : "false";
        try {
            return Pattern.compile(params[0]).matcher(value).matches() ? ifTrue : ifFalse;
        } catch (PatternSyntaxException ex) {
            throw new SqlException(StringUtils.nameOf(this), ex.getMessage());
        }
    }
}
