package DortaVio;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The ischild formatter: whether the path of the attribute value lies under a directory.
 */
public class IsChildFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(parentpath[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the path specified by the attribute value is inside the parent directory, false (or iffalse) otherwise.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<input name='parentpath' desc='The parent directory.' required='true' />" +
                "<input name='iftrue' desc='The optional value returned if the path is inside the directory.' default='true' />" +
                "<input name='iffalse' desc='The optional value returned otherwise.' default='false' />" +
                "<output desc='The string true/false or iftrue/iffalse as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        String ifTrue = params.length > 1 ? params[1] : "true";
        String ifFalse = params.length > 2 ? params[2] : "false";
        if (StringUtils.isNullOrEmpty(value) || StringUtils.isNullOrEmpty(params[0])) {
            return ifFalse;
        }
        Path child = Paths.get(StringUtils.normalizePath(value));
        Path parent = Paths.get(StringUtils.normalizePath(params[0]));
        return !child.equals(parent) && child.startsWith(parent) ? ifTrue : ifFalse;
    }
}
