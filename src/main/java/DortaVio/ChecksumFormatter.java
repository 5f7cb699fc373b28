package DortaVio;

import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * The checksum formatter: the CRC-32 or Adler-32 checksum of the attribute value.
 */
public class ChecksumFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([algorithm])]' desc='Computes the checksum of the UTF-8 bytes of the attribute value.'>" +
                "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />" +
                "<input name='algorithm' desc='The optional algorithm: crc32 or adler32.' default='crc32' />" +
                "<output desc='The checksum as an unsigned decimal number.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String algorithm = params.length > 0 && params[0].length() > 0 ? params[0].trim() : "crc32";
        Checksum checksum;
        if (algorithm.equalsIgnoreCase("crc32")) {
            checksum = new CRC32();
        } else if (algorithm.equalsIgnoreCase("adler32")) {
            checksum = new Adler32();
        } else {
            throw new SqlException(StringUtils.nameOf(this), "Unknown checksum algorithm: " + algorithm + ".");
        }
        byte[] data = StringUtils.toUtf8Bytes(value);
        checksum.update(data, 0, data.length);
        return String.valueOf(checksum.getValue());
    }
}
