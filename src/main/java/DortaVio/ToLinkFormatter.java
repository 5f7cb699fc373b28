package DortaVio;

/**
 * The tolink formatter: an HTML link to the URL of the attribute value.
 */
public class ToLinkFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([text][, target])]' desc='Returns an HTML anchor that links to the URL of the attribute value.'>" +
                "<ns prefix=Html             name=http://www.vendor.example/formatters/html />" +
                "<input name='text' desc='The optional text of the link. Default is the URL.' default='' />" +
                "<input name='target' desc='The optional target window of the link.' default='' />" +
                "<output desc='The HTML link.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String text = params.length > 0 && params[0].length() > 0 ? params[0] : value;
        String target = params.length > 1 && params[1].length() > 0 ? " target=\"" + params[1].replace("\"", "&quot;") + "\"" : "";
        return "<a href=\"" + value.replace("\"", "&quot;") + "\"" + target + ">" + text + "</a>";
    }
}
