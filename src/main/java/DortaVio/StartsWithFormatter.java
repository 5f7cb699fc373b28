/*
 * Formats a value as "true" or "false", or as caller-chosen replacements, depending on whether it
 * starts with a given prefix; getInfo returns the descriptor markup for the formatter.
 */
package DortaVio;

public class StartsWithFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | startswith(substring[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the attribute value starts with the specified parameter, false (or iffalse) otherwise.'><ns prefix=" +
        		"String         name=http://www.formatters.example/formatters/string /><input name='substring' desc='The string expected at the begining.' required='true' /><input name='iftrue' desc='The optional value returned if the attribute value starts with the parameter value.' default= 'true' /><input name='iffalse' desc='The optional value returned if the attribute value does not start with the parameter value.' default= 'false' /><output desc='The string true/false or iftrue/iffalse as described.'/></rsb:info>";
    }

    @Override
    public String format(String sourceString, String[] args) throws SqlException {
        // The prefix argument is required.
        if (args.length < 1) {
            throw  new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        // Optional second and third arguments replace the results: with source "abc" and arguments
        // "ab", "yes", the result is "yes". The test is case sensitive, and an empty prefix always
        // matches.
        String successValue = ((args != null) && (args.length > 1)) ? args[1] : "true";
        String failValue = ((args != null) && (args.length > 2)) ? args[2] : "false";
        return  (sourceString.startsWith(args[0])) ? successValue : failValue;
    }

}
