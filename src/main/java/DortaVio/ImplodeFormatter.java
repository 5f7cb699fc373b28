package DortaVio;

/**
 * The implode formatter: the values of an array attribute joined with a delimiter.
 */
public class ImplodeFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([delimiter])]' desc='Returns the values of the attribute joined with the delimiter.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='delimiter' desc='The optional delimiter placed between the values.' default=',' />" +
                "<output desc='The joined values.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String[] values, String[] params) throws SqlException {
        String delimiter = params != null && params.length > 0 ? params[0] : ",";
        return values == null ? "" : StringUtils.join(delimiter, values);
    }
}
