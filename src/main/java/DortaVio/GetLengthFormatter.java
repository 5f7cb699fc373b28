package DortaVio;

/**
 * The getlength formatter: the number of characters of the attribute value.
 */
public class GetLengthFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the number of characters of the attribute value.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<output desc='The length of the attribute value.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return value == null ? null : String.valueOf(value.length());
    }
}
