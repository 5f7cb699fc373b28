package DortaVio;

/**
 * The allownull formatter: the attribute value, or an empty string when the attribute has no value.
 */
public class AllowNullFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the attribute value, or an empty string instead of an error if the attribute has no value.'>" +
                "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />" +
                "<output desc='The attribute value or an empty string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String[] values, String[] params) throws SqlException {
        return values == null || values.length == 0 || values[0] == null ? "" : values[0];
    }
}
