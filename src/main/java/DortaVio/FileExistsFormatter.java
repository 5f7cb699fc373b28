package DortaVio;

/**
 * The fileexists formatter: whether the file of the attribute value exists.
 */
public class FileExistsFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([iftrue][, iffalse])]' desc='Returns true (or iftrue) if the file specified by the attribute value exists, false (or iffalse) otherwise.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<input name='iftrue' desc='The optional value returned if the file exists.' default='true' />" +
                "<input name='iffalse' desc='The optional value returned otherwise.' default='false' />" +
                "<output desc='The string true/false or iftrue/iffalse as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String ifTrue = params.length > 0 ? params[0] : "true";
        String ifFalse = params.length > 1 ? params[1] : "false";
        return StringUtils.fileExists(value) ? ifTrue : ifFalse;
    }
}
