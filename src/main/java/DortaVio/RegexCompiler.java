/*
 * Compiles a regular expression once, with flags built from option bits, and wraps the matcher for
 * each input string in a RegexMatcher.
 */
package DortaVio;

import java.util.regex.Pattern;

class RegexCompiler
{
    private int flags = 0;
    private Pattern pattern = null;



    public RegexCompiler(String s) {
        // Defaults to option 0, which sets no flags.
        this(s, 0);
    }


    // option bits: 1 = dot matches line ends, 2 = multiline, 4 = ignore case
    public RegexCompiler(String regex, int opts)
    {
        if ((opts & 1) == 1)
        {
            flags |= Pattern.DOTALL;
        }
        if ((opts & 2) == 2)
            flags |= Pattern.MULTILINE;

        if ((opts & 4) == 4)
            flags |= Pattern.CASE_INSENSITIVE;

        // Bits combine; for example, opts 5 gives DOTALL plus CASE_INSENSITIVE. An invalid regex
        // throws PatternSyntaxException here.
        pattern = Pattern.compile(regex, flags);
    }

    public RegexMatcher matcher(String s)
    {
        return new RegexMatcher(s, pattern.matcher(s));
    }

}
