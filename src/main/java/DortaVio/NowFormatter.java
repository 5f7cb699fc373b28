package DortaVio;

/**
 * The now formatter: the current local date and time.
 */
public class NowFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([outputformat])]' desc='Returns the current local date and time formatted as specified.'>" +
                "<ns prefix=Date             name=http://www.vendor.example/formatters/date />" +
                "<input name='outputformat' desc='The optional format specifier, for example s, r, file or yyyy-MM-dd.' default='' />" +
                "<output desc='The current date and time.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return ClockProvider.now().format(params.length > 0 ? params[0] : null);
    }
}
