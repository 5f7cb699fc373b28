package DortaVio;

/**
 * The pathcombine formatter: the path of the attribute value combined with other paths.
 */
public class PathCombineFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(path[, path...])]' desc='Returns the path specified by the attribute value combined with the paths of the parameters; an absolute parameter replaces what comes before it.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<input name='path' desc='The path to append.' required='true' />" +
                "<output desc='The combined path.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        String path = value;
        for (String p : params) {
            path = StringUtils.combinePath(path, p);
        }
        return path;
    }
}
