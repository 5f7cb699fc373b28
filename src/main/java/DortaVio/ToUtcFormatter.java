package DortaVio;

/**
 * Convert the local date to a UTC date and format as specified.
 *
 */
public class ToUtcFormatter extends BaseFormatter implements Formatter {
  /**
   * Get the documentation for this formatter.
   * @return
   */
  @Override
  public String getInfo() {
    StringBuffer sb = new StringBuffer();

    sb.append("<rsb:info title='[rss:attr | toutc([outputformat][, inputformat])]' desc='Returns the date specified by the attribute ");
    sb.append("value converted to UTC and formatted as specified by the outputformat parameter if one was provided.'>");
    sb.append("<ns prefix='Date'           name=http://www.formatters.example/formatters/date />");
    sb.append("<input name='outputformat' desc='The optional format specifier. Valid specifiers include d ");
    sb.append("(short date pattern), D (long date pattern), f (long date/short time pattern), ");
    sb.append("F (long date/time pattern), g (general short date/time pattern), G (general short date/long ");
    sb.append("time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), ");
    sb.append("T (long time pattern), and file (Windows file time), MM/dd/yy, etc.");
    sb.append("' default=' ' />");
    sb.append("<output desc='The date converted to UTC and formatted as specified.'/>");
    sb.append("</rsb:info>");
    return sb.toString();
  }

  /**
   * Convert the date to UTC and format it
   *
   * @param date
   * @param text the output format and the optional input format
   * @return
   * @throws SqlException
   */
  @Override
  public String format(String date, String[] text) throws SqlException {
    try {
      String start = null;
      String finish = null;

      // text[0] is the output format and text[1] the input format. A null array leaves both null.
      if (text != null) {
        if (text.length > 0) {
          finish = text[0];
        }

        if (text.length > 1) {
          start = text[1];
        }

        // An empty output format falls back to the input format.
        if (StringUtils.isEmpty(finish)) {
          finish = start;
        }
      }

      return StringUtils.createFormatter(date, ClockProvider.now(),
          start
        ).format(finish, true);
    }
    catch (Exception e) {
      // Any failure, parsing included, is rethrown with this formatter's name and the cause's
      // message.
      throw new SqlException(StringUtils.getName(this), StringUtils.getMessage(e));
    }
  }
}
