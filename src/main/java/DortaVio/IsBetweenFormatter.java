package DortaVio;

/**
 * The isbetween formatter: whether the attribute value lies between two numbers (inclusive).
 */
public class IsBetweenFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(low, high[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the attribute value is between low and high (inclusive), false (or iffalse) otherwise.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='low' desc='The lower bound.' required='true' />" +
                "<input name='high' desc='The upper bound.' required='true' />" +
                "<input name='iftrue' desc='The optional value returned if the attribute value is between the bounds.' default='true' />" +
                "<input name='iffalse' desc='The optional value returned otherwise.' default='false' />" +
                "<output desc='The string true/false or iftrue/iffalse as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 2) {
            throw new SqlException(StringUtils.nameOf(this), "You must set two parameters.");
        }
        String ifTrue = params.length > 2 ? params[2] : "true";
        String ifFalse = params.length > 3 ? params[3] : "false";
        double d = StringUtils.parseDouble(value, 0.0);
        return d >= StringUtils.parseDouble(params[0], 0.0) && d <= StringUtils.parseDouble(params[1], 0.0) ? ifTrue : ifFalse;
    }
}
