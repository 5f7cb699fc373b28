package DortaVio;

/**
 * <p>
 * Parses path patterns that may carry a bracketed filter, either an attribute test or a depth,
 * e.g. File[@name="test.txt"], File[@name='test.txt'], File[2] or @name=value.
 * </p>
 * */
class PathPatternParser
{
    /**
     * the attribute name portion of the attribute path
     * e.g. File[@attribute="value"]
     * */
    private ByteBuilder prefix;
    /**
     * the value portion of the attribute path
     * e.g. File[@attribute="value"]
     */
    private ByteBuilder suffix;
    /**
     * the path portion in front of the bracketed filter, or the whole path if there is none
     */
    private ByteBuilder path;
    /**
     * the depth given in brackets, e.g. File[2]
     */
    private int depth;

    /**
     * constructor
     */
    public PathPatternParser()
    {
        prefix = new ByteBuilder();
        suffix = new ByteBuilder();
        path = new ByteBuilder();

        reset();
    }

    /**
     * resets the object to be reused
     */
    public void reset()
    {
        depth = -1;
        prefix.clear();
        suffix.clear();
        path.clear();
    }

    /**
     * retains only the specified start and end index
     * @param buf the buffer to remove from
     * @param start the section to keep from
     * @param end the section to keep to
     */
    private void keepRange(ByteBuilder buf, int start, int end)
    {
        buf.retain(start, end);
    }

    /**
     * removes everything in front of the index
     * @param buf the buffer to cut from
     * @param startIndex the index to keep from
     * */
    private void cutFrom(ByteBuilder buf, int startIndex)
    {
        buf.retainFrom(startIndex);
    }

    /**
     * parses the input path pattern
     * @param input the path from the statement
     * @return 1 if it fails to handle the path pattern, 0 otherwise
     */
    public int parse(String input)
    {
        // State from the previous parse is cleared first, so every getter reflects this input
        // alone.
        reset();

        ByteBuilder data = new ByteBuilder();
        data.set(input);

        // A leading "@" is read as a bare attribute test with no path part.
        if (data.startsWith("@"))
        {
            return parseAttribute(data.getString());
        }
        else
        {
            int openBracket = data.find("[");
            int closeBracket = data.find("]");

            // Input with no "[", or with a "]" before the "[", is a plain path only when it has no
            // brackets at all. Otherwise it fails: "File]" and "File[2" both return 1.
            if (openBracket < 0 || (closeBracket < openBracket))
            {
                if (openBracket >= 0 || closeBracket >= 0)
                {
                    return 1;
                }

                path.set(input);
                path.trim();

                return 0;
            }
            else
            {
                ByteBuilder strippedPath = new ByteBuilder();
                path.set(input);
                // For "File[2]" the path becomes "File", and the bracket content "2" goes to
                // parseDepth.
                keepRange(path, 0, openBracket);
                path.trim();

                strippedPath.set(input);
                keepRange(strippedPath, openBracket + 1, closeBracket);
                strippedPath.trim();

                // Anything after the closing bracket fails the pattern, and the path is cleared so
                // hasPath is false. For example, "File[2]x" returns 1.
                cutFrom(data, closeBracket + 1);
                data.trim();
                if (data.length() > 0)
                {
                    path.clear();
                    return 1;
                }

                if (strippedPath.startsWith("@"))
                {
                    return parseAttribute(strippedPath.getString());
                }
                else
                {
                    return parseDepth(strippedPath.getString());
                }
            }
        }
    }

    /**
     * @return true if a positive depth was parsed
     */
    public boolean isNested()
    {
        return depth > 0;
    }

    /**
     * determines if the path is an attribute
     * @return true if the path is an attribute
     */
    public boolean hasPrefixAndSuffix()
    {
        return (prefix.length() > 0 && suffix.length() > 0);
    }

    /**
     * determines if a path portion was parsed
     * @return true if the path exists
     */
    public boolean hasPath()
    {
        return path.length() > 0;
    }

    /**
     * @return the path portion without the bracketed filter
     */
    public String getPath()
    {
        return path.getString();
    }

    /**
     * @see isNested
     * @return the depth given in brackets, e.g. "2" of: SHOW/File[2], or -1 if there is none
     * */
    public int getDepth()
    {
        return depth;
    }

    /**
     * Checks that the matcher finds the attribute name and that the value it finds equals the attribute value
     * @param matcher the token matcher for the current environment
     * @return true if the attribute matches
     */
    public boolean matchesPrefix(TokenMatcher matcher)
    {
        ByteBuilder indexValue = new ByteBuilder();
        // The lookup fills indexValue with the value found for the attribute name. The match fails
        // when the name is not found or the value differs.
        return matcher.lookup(prefix.getString(), indexValue) && indexValue.contentEquals(suffix.getString());
    }

    /**
     * Matches the path of the matcher to the parsed path, either as a whole or as an ending that follows a ':'
     * @param matcher the matcher for the environment
     * @return true if the paths match
     */
    public boolean matchesPath(TokenMatcher matcher)
    {
        if (path.equals(matcher.getPath()))
        {
            return true;
        }
        else
        {
            ByteBuilder leftValue = new ByteBuilder();
            leftValue.append(matcher.getPath());

            ByteBuilder rightValue = new ByteBuilder();
            rightValue.append(":");
            rightValue.append(path.getString());

            // The matcher path must end in ":" plus this path and be longer than that ending.
            // "File" matches "ns:File" but matches neither "nsFile" nor ":File".
            return (rightValue.length() < leftValue.length() && leftValue.endsWith(rightValue.getString()));
        }
    }

    /**
     * parses the attribute definition
     * @param input the path
     * @return 0 if an attribute with a value was found, 1 otherwise
     */
    private int parseAttribute(String input)
    {
        ByteBuilder data = new ByteBuilder();
        data.set(input);
        if (data.startsWith("@"))
        {
            // Index 0 holds "@", so any "=" lands above 0. "@=x" therefore still returns 0 with an
            // empty name; hasPrefixAndSuffix is the check that both parts exist.
            int equalsIndex = data.indexOf('=');
            if (equalsIndex > 0)
            {
                prefix.set(data.getString());
                suffix.set(data.getString());

                // For @name = "test.txt", the name becomes name and the value test.txt once
                // trimmed and unquoted.
                keepRange(prefix, 1, equalsIndex);
                cutFrom(suffix, equalsIndex + 1);
                prefix.trim();
                suffix.trim();

                // Quotes are removed only when the same quote character opens and closes the
                // value; "a' is kept as it is.
                if (suffix.startsWith("\"") && suffix.endsWith("\""))
                {
                    suffix.unquote('"');
                }
                else if (suffix.startsWith("\'") && suffix.endsWith("\'"))
                {
                    suffix.unquote('\'');
                }

                return 0;
            }
        }

        prefix.clear();
        suffix.clear();
        return 1;
    }

    /**
     * parses the depth definition
     * @param input the path
     * @return 1 if no number exists, 0 otherwise
     */
    private int parseDepth(String input)
    {
        ByteBuilder data = new ByteBuilder();
        data.set(input);

        // Only a depth above 0 is accepted. For 0 or a negative result, depth is set to -1 and 1
        // is returned.
        depth = data.toInt();

        if (depth > 0)
        {
            return 0;
        }

        depth = -1;
        return 1;
    }
}
