package DortaVio;

/**
 * The getrootpath formatter: the root of the path of the attribute value.
 */
public class GetRootPathFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the root of the path specified by the attribute value (a drive such as C:\\\\, a UNC share or /), or an empty string for a relative path.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<output desc='The root of the path.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (value.length() >= 2 && Character.isLetter(value.charAt(0)) && value.charAt(1) == ':') {
            return value.length() > 2 && (value.charAt(2) == '\\' || value.charAt(2) == '/') ? value.substring(0, 3) : value.substring(0, 2);
        }
        if (value.startsWith("\\\\") || value.startsWith("//")) {
            int server = value.indexOf(value.charAt(0), 2);
            int share = server < 0 ? -1 : value.indexOf(value.charAt(0), server + 1);
            return share < 0 ? value : value.substring(0, share + 1);
        }
        if (value.startsWith("/") || value.startsWith("\\")) {
            return value.substring(0, 1);
        }
        return "";
    }
}
