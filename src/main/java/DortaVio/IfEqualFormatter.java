package DortaVio;

/**
 * The ifequal formatter: a replacement value when the attribute value equals the parameter.
 */
public class IfEqualFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value, ifequal[, ifnotequal])]' desc='Returns ifequal if the attribute value is the same string as the first parameter, otherwise ifnotequal (by default the attribute value).'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='value' desc='The string to compare with the attribute value.' required='true' />" +
                "<input name='ifequal' desc='The value returned if the strings are equal.' required='true' />" +
                "<input name='ifnotequal' desc='The optional value returned otherwise. Default is the attribute value.' default='' />" +
                "<output desc='The ifequal or ifnotequal value.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 2) {
            throw new SqlException(StringUtils.nameOf(this), "You must set two parameters.");
        }
        if (value.equals(params[0])) {
            return params[1];
        }
        return params.length > 2 ? params[2] : value;
    }
}
