package DortaVio;

import java.util.Locale;

/**
 * The isupper formatter: whether all the cased characters of the attribute value are upper case.
 */
public class IsUpperFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([iftrue][, iffalse])]' desc='Returns true (or iftrue) if all the cased characters of the attribute value are upper case and there is at least one character, false (or iffalse) otherwise.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='iftrue' desc='The optional value returned if the condition holds.' default='true' />" +
                "<input name='iffalse' desc='The optional value returned otherwise.' default='false' />" +
                "<output desc='The string true/false or iftrue/iffalse as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String ifTrue = params.length > 0 ? params[0] : "true";
        String ifFalse = params.length > 1 ? params[1] : "false";
        if (StringUtils.isNullOrEmpty(value)) {
            return ifFalse;
        }
        if (value.equals(value.toLowerCase(Locale.ENGLISH))) {
            return ifFalse;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLowerCase(c)) {
                return ifFalse;
            }
        }
        return ifTrue;
    }
}
