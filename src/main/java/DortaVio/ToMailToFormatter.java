package DortaVio;

/**
 * The tomailto formatter: an HTML mailto link to the e-mail address of the attribute value.
 */
public class ToMailToFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([text])]' desc='Returns an HTML anchor that sends mail to the address of the attribute value.'>" +
                "<ns prefix=Html             name=http://www.vendor.example/formatters/html />" +
                "<input name='text' desc='The optional text of the link. Default is the address.' default='' />" +
                "<output desc='The HTML mailto link.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String text = params.length > 0 && params[0].length() > 0 ? params[0] : value;
        return "<a href=\"mailto:" + value.replace("\"", "&quot;") + "\">" + text + "</a>";
    }
}
