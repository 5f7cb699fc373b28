package DortaVio;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The currency formatter: the attribute value as an amount of money.
 */
public class CurrencyFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([locale])]' desc='Returns the attribute value formatted as currency for the given locale.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='locale' desc='The optional locale, for example en-US or de-DE.' default='en-US' />" +
                "<output desc='The currency string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        Locale locale = params.length > 0 && !StringUtils.isNullOrEmpty(params[0]) ? Locale.forLanguageTag(params[0]) : Locale.US;
        return NumberFormat.getCurrencyInstance(locale).format(StringUtils.parseDouble(value, 0.0));
    }
}
