package DortaVio;

/**
 * The yuibutton formatter: the HTML of a YUI push button whose id is the attribute value.
 */
public class YuiButtonFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([label])]' desc='Returns the HTML and script of a YUI push button with the id of the attribute value.'>" +
                "<ns prefix=Html             name=http://www.vendor.example/formatters/html />" +
                "<input name='label' desc='The optional label of the button. Default is the id.' default='' />" +
                "<output desc='The HTML of the button.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String id = value.replace("\"", "&quot;");
        String label = params.length > 0 && params[0].length() > 0 ? params[0] : escapeHtml(value);
        return "<span id=\"" + id + "\" class=\"yui-button yui-push-button\"><span class=\"first-child\">"
                + "<button type=\"button\">" + label + "</button></span></span>"
                + "<script type=\"text/javascript\">new YAHOO.widget.Button(\"" + id + "\");</script>";
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
