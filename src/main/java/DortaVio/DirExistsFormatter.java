package DortaVio;

/**
 * The direxists formatter: whether the directory of the attribute value exists.
 */
public class DirExistsFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([iftrue][, iffalse])]' desc='Returns true (or iftrue) if the directory specified by the attribute value exists, false (or iffalse) otherwise.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<input name='iftrue' desc='The optional value returned if the directory exists.' default='true' />" +
                "<input name='iffalse' desc='The optional value returned otherwise.' default='false' />" +
                "<output desc='The string true/false or iftrue/iffalse as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String ifTrue = params.length > 0 ? params[0] : "true";
        String ifFalse = params.length > 1 ? params[1] : "false";
        return StringUtils.directoryExists(value) ? ifTrue : ifFalse;
    }
}
