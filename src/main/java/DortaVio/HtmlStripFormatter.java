/*
 * Strips HTML-like tags by repeatedly cutting out the text from the first '<' through the first
 * '>'.
 */
package DortaVio;

/**
 * removes HTML markup from a string value
 */
public class HtmlStripFormatter extends BaseFormatter implements Formatter {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) +
				"()]' desc='Returns the string with any HTML markup removed.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='Returns the original string with any HTML markup removed.'/></rsb:info>";
	}

	@Override
	public String format(String d, String[] params)
			throws SqlException {
		String newValue = d;
		if (d.length() > 0) {
			int p0 = newValue.indexOf('<'), p1 = newValue.indexOf('>');
			// For "a<b>c", p0=1 and p1=3 give "ac". The loop stops once the first '>' comes before
			// the first '<', so "x>y<z>" is returned as is.
			while (p0 >= 0 && p1 > 0 && p1 > p0) {
				newValue = newValue.substring(0, p0) + newValue.substring(p1 + 1);
				p0 = newValue.indexOf('<');
				p1 = newValue.indexOf('>');
			}
		}
		return newValue;
	}
}
