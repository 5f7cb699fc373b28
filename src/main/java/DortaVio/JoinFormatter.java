package DortaVio;

/**
 * The join formatter: the values of an array attribute joined with a separator, skipping empty ones.
 */
public class JoinFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([separator])]' desc='Returns the non-empty values of the attribute joined with the separator.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='separator' desc='The optional separator placed between the values.' default=' ' />" +
                "<output desc='The joined values.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String[] values, String[] params) throws SqlException {
        String separator = params != null && params.length > 0 ? params[0] : " ";
        return values == null ? "" : StringUtils.join(separator, values, true);
    }
}
