/*
 * A formatter that compares the attribute value with its first parameter as numbers and returns
 * the second or third parameter, which default to the strings true and false.
 */
package DortaVio;

public class IsEqualFunction extends BaseFormatter implements Formatter {


  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | isequal(value[, ifequal][, ifnotequal])]' desc='Returns true (or ifequal) if the attribute value is equal to the parameter value, false (or ifnotequal) otherwise.'>" +
      "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
      "<input name='value' desc='The numeric value to compare with the attribute value.' required='true' />" +
      "<input name='ifequal'    desc='The optional value returned if the attribute value is equal to the parameter value.' default='true'  />" +
      "<input name='ifnotequal' desc='The optional value returned if the attribute value is not equal to the parameter value.' default='false' />" +
      "<output desc='The string true/false or ifequal/ifnotequal as described.'/>" +
      "</rsb:info>";
  }

  @Override
  public String format(String value, String[] parameters) throws SqlException {

    // Only the comparison value is required; ifequal and ifnotequal are optional.
    if (parameters.length < 1)
      throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");

    // Both sides are compared as doubles, so an attribute value of 1.0 and a parameter of 1 select
    // ifequal.
    double v = StringUtils.parseDouble(value, 0.0);
    double p0 = StringUtils.parseDouble(parameters[0], 0.0);
    String ifequal = "true";
    String ifnotequal = "false";
    if (parameters != null) {
      if (parameters.length > 1)
        ifequal = parameters[1];
      if (parameters.length > 2)
        ifnotequal = parameters[2];
    }

    // Plain == on doubles, with no tolerance for rounding differences.
    if (v == p0)
      return ifequal;
    else
      return ifnotequal;
  }

}
