package DortaVio;

/**
 * The capitalize formatter: the attribute value with its first character in upper case.
 */
public class CapitalizeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the attribute value with the first character in upper case.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<output desc='The capitalized string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (StringUtils.isNullOrEmpty(value)) {
            return value;
        }
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }
}
