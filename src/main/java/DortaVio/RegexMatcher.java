package DortaVio;

import java.util.regex.Matcher;

/**
 * Matches of a compiled expression in one input string.
 */
class RegexMatcher
{
    private final String input;
    private final Matcher matcher;

    public RegexMatcher(String input, Matcher matcher)
    {
        this.input = input;
        this.matcher = matcher;
    }

    public String getInput()
    {
        return input;
    }

    /** Finds the next match; false when there is none. */
    public boolean find()
    {
        return matcher.find();
    }

    /** True if the whole input matches. */
    public boolean matches()
    {
        return matcher.matches();
    }

    /** The text of group n of the last match (0 for the whole match), or null. */
    public String group(int n)
    {
        return matcher.group(n);
    }

    public int groupCount()
    {
        return matcher.groupCount();
    }

    public int start()
    {
        return matcher.start();
    }

    public int end()
    {
        return matcher.end();
    }

    public String replaceAll(String replacement)
    {
        return matcher.replaceAll(replacement);
    }
}
