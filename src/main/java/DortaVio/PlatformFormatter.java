package DortaVio;

/**
 * The platform formatter: the name of the operating system the engine runs on.
 */
public class PlatformFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the name of the operating system the engine runs on.'>" +
                "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />" +
                "<output desc='The name of the operating system.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return System.getProperty("os.name");
    }
}
