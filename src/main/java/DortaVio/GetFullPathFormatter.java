package DortaVio;

/**
 * The getfullpath formatter: the absolute path of the path of the attribute value.
 */
public class GetFullPathFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the absolute, normalized path of the path specified by the attribute value.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<output desc='The full path.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return StringUtils.normalizePath(value);
    }
}
