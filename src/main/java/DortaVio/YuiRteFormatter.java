package DortaVio;

/**
 * The yuirte formatter: the HTML of a YUI rich text editor whose id is the attribute value.
 */
public class YuiRteFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([width][, height])]' desc='Returns the HTML and script of a YUI rich text editor on a text area with the id of the attribute value.'>" +
                "<ns prefix=Html             name=http://www.vendor.example/formatters/html />" +
                "<input name='width' desc='The optional width of the editor.' default='600px' />" +
                "<input name='height' desc='The optional height of the editor.' default='300px' />" +
                "<output desc='The HTML of the editor.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String id = value.replace("\"", "&quot;");
        String width = params.length > 0 && params[0].length() > 0 ? params[0] : "600px";
        String height = params.length > 1 && params[1].length() > 0 ? params[1] : "300px";
        return "<textarea id=\"" + id + "\" name=\"" + id + "\"></textarea>"
                + "<script type=\"text/javascript\">new YAHOO.widget.Editor(\"" + id + "\", { width: \"" + width + "\", height: \""
                + height + "\", dompath: true }).render();</script>";
    }
}
