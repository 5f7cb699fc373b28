package DortaVio;

/**
 * The yuidatepicker formatter: the HTML of a YUI calendar whose id is the attribute value.
 */
public class YuiDatePickerFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([inputid])]' desc='Returns the HTML and script of a YUI calendar with the id of the attribute value; the selected date goes to the optional input field.'>" +
                "<ns prefix=Html             name=http://www.vendor.example/formatters/html />" +
                "<input name='inputid' desc='The optional id of the input field that receives the selected date.' default='' />" +
                "<output desc='The HTML of the calendar.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String id = value.replace("\"", "&quot;");
        StringBuilder sb = new StringBuilder();
        sb.append("<div id=\"").append(id).append("\" class=\"yui-skin-sam\"></div>");
        sb.append("<script type=\"text/javascript\">var ").append(id.replaceAll("\\W", "_")).append("_cal = new YAHOO.widget.Calendar(\"").append(id).append("\");");
        if (params.length > 0 && params[0].length() > 0) {
            sb.append(id.replaceAll("\\W", "_")).append("_cal.selectEvent.subscribe(function(t, a) { var d = a[0][0]; ");
            sb.append("document.getElementById(\"").append(params[0].replace("\"", "&quot;")).append("\").value = d[1] + \"/\" + d[2] + \"/\" + d[0]; });");
        }
        sb.append(id.replaceAll("\\W", "_")).append("_cal.render();</script>");
        return sb.toString();
    }
}
