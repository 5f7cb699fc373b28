package DortaVio;

/**
 * The googleqrcode formatter: the URL of a Google Chart QR code of the attribute value.
 */
public class GoogleQrCodeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([integer_size])]' desc='Returns the URL of a QR code image that encodes the attribute value.'>" +
                "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />" +
                "<input name='size' desc='The optional width and height of the image in pixels.' default='150' />" +
                "<output desc='The URL of the QR code image.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        int size = params.length > 0 ? StringUtils.parseInt(params[0], 150) : 150;
        return "https://chart.googleapis.com/chart?cht=qr&chs=" + size + "x" + size + "&chl=" + StringUtils.urlEncode(value);
    }
}
