package DortaVio;

import java.util.regex.Matcher;

/**
 * The tofilename formatter: the attribute value made into a valid file name.
 */
public class ToFileNameFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([replacement])]' desc='Returns the attribute value with the characters that file names do not allow replaced.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<input name='replacement' desc='The optional string that replaces each invalid character.' default='_' />" +
                "<output desc='The file name.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String replacement = params.length > 0 ? params[0] : "_";
        return value.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", Matcher.quoteReplacement(replacement));
    }
}
