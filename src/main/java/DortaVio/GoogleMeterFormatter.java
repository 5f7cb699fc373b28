package DortaVio;

/**
 * The googlemeter formatter: the URL of a Google Chart meter that shows the attribute value.
 */
public class GoogleMeterFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([label][, integer_width][, integer_height])]' desc='Returns the URL of a meter (gauge) image that points at the attribute value, a number from 0 to 100.'>" +
                "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />" +
                "<input name='label' desc='The optional label of the meter.' default='' />" +
                "<input name='width' desc='The optional width of the image in pixels.' default='200' />" +
                "<input name='height' desc='The optional height of the image in pixels.' default='100' />" +
                "<output desc='The URL of the meter image.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String label = params.length > 0 ? params[0] : "";
        int width = params.length > 1 ? StringUtils.parseInt(params[1], 200) : 200;
        int height = params.length > 2 ? StringUtils.parseInt(params[2], 100) : 100;
        double d = Math.max(0, Math.min(100, StringUtils.parseDouble(value, 0.0)));
        String url = "https://chart.googleapis.com/chart?cht=gom&chs=" + width + "x" + height + "&chd=t:" + StringUtils.formatDouble(d);
        return label.length() > 0 ? url + "&chl=" + StringUtils.urlEncode(label) : url;
    }
}
