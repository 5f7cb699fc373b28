package DortaVio;

/**
 * The addstyle formatter: the attribute value in a span with a CSS style.
 */
public class AddStyleFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(style)]' desc='Returns the attribute value enclosed in an HTML span element with the specified CSS style.'>" +
                "<ns prefix=Html             name=http://www.vendor.example/formatters/html />" +
                "<input name='style' desc='The CSS style, for example color:red.' required='true' />" +
                "<output desc='The HTML span.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        return "<span style=\"" + params[0].replace("\"", "&quot;") + "\">" + value + "</span>";
    }
}
