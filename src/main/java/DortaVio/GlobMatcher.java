package DortaVio;

class GlobMatcher
{
/**
Indicates whether the specified string matches the specified glob pattern.
Both the 'should' and 'globPattern' arguments must be non-null.
Standard glob wildcards are supported:
'*'  -> Any number of characters, zero or more.
'?'  -> A single character, except EOF (zero characters).
'[]' -> A range of possible chars like "[a-z]" or "[ABC]", can't be empty.
 */
public static boolean matchesGlob(String should, String globPattern)
{
    // Case-sensitive; delegates with ignoreCase false.
    return matchesGlobChars(should.toCharArray(), 0, globPattern.toCharArray(), 0);
}

/**
Indicates whether the specified string matches the specified glob pattern.
Both the 'should' and 'globPattern' arguments must be non-null.
Standard glob wildcards are supported:
'*'  -> Any number of characters, zero or more.
'?'  -> A single character, except EOF (zero characters).
'[]' -> A range of possible chars like "[a-z]" or "[ABC]", can't be empty.
 */
public static boolean matchesGlobWithCase(String should, String globPattern, boolean ignoreCase)
{
    return matchesGlobCharsWithCase(should.toCharArray(), 0, globPattern.toCharArray(), 0, ignoreCase);
}

/**
 Indicates whether the specified string matches the specified glob pattern.
 'should' and 'globPatternChars' must be non-null.
 Standard glob wildcards are supported:
 '*'  -> Any number of characters, zero or more.
 '?'  -> A single character, except EOF (zero characters).
 '[]' -> A range of possible chars like "[a-z]" or "[ABC]", can't be empty.
 */
public static boolean matchesGlobChars(char[] should, int shouldIndex, char[] globPatternChars, int gpcIndex)
{
	return matchesGlobCharsWithCase(should, shouldIndex, globPatternChars, gpcIndex, false);
}

/**
 Indicates whether the specified string matches the specified glob pattern.
 'should' and 'globPatternChars' must be non-null.
 Standard glob wildcards are supported:
 '*'  -> Any number of characters, zero or more.
 '?'  -> A single character, except EOF (zero characters).
 '[]' -> A range of possible chars like "[a-z]" or "[ABC]", can't be empty.
 */
public static boolean matchesGlobCharsWithCase(char[] should, int shouldIndex, char[] globPatternChars, int gpcIndex, boolean ignoreCase)
{
	char ch;

	outer:
	while (globPatternChars.length != gpcIndex)
	{
		// Only '*' can match once the string is used up, so '?' and '[' always consume exactly one
		// char.
		if (should.length == shouldIndex && globPatternChars[gpcIndex] != '*')
			return false;

		if (globPatternChars[gpcIndex] == '*')
		{
			// A trailing '*' matches whatever remains. Otherwise each later start position is
			// tried recursively, so "a*c" against "abbc" succeeds once the rest "c" matches at
			// index 3.
			gpcIndex ++;
			if (globPatternChars.length == gpcIndex)
				return true;

			while (!matchesGlobCharsWithCase(should, shouldIndex, globPatternChars, gpcIndex, ignoreCase))
			{
				if (should.length == shouldIndex)
					return false;

				shouldIndex ++;
			}

			return true;
		}
		else if (globPatternChars[gpcIndex] == '?')
		{ 
			gpcIndex ++;
			shouldIndex ++;
			continue;
		}
		else if (globPatternChars[gpcIndex] == '[')
		{ 
			gpcIndex ++;
			while (globPatternChars[gpcIndex] != ']' && globPatternChars.length != gpcIndex)
			{
				if (fold(globPatternChars[gpcIndex], ignoreCase) != fold(should[shouldIndex], ignoreCase))
				{
					if (globPatternChars[gpcIndex + 1] == '-')
					{
						// This may be a range.
						if (globPatternChars.length <= (gpcIndex + 2))
							return false;

						ch = fold(globPatternChars[gpcIndex + 2], ignoreCase);
						// True only when the char lies outside the range in both orders, so
						// "[a-c]" and "[c-a]" both accept 'b'.
						if ((fold(globPatternChars[gpcIndex], ignoreCase) > fold(should[shouldIndex], ignoreCase) || ch < fold(should[shouldIndex], ignoreCase)) && (fold(globPatternChars[gpcIndex], ignoreCase) < fold(should[shouldIndex], ignoreCase) || ch > fold(should[shouldIndex], ignoreCase)))
						{
							// This is a range, and the current character failed it, so try the next character.
							gpcIndex += 2;
							// Together with the += 2 above, this skips the whole low-dash-high
							// triple.
							gpcIndex ++;
							continue;
						}

						// The current character is within this range, so skip to the closing ']'.
					}
					else
					{
						gpcIndex ++;
						continue;
					}
				}

				// After a match, skip the rest of the set so the next pattern char is read past
				// ']'.
				while (globPatternChars[gpcIndex] != ']')
				{
					if (globPatternChars.length == gpcIndex)
					{
						gpcIndex --;
						break;
					}

					gpcIndex ++;
				}

				gpcIndex ++;
				shouldIndex ++;
				continue outer;
			}

			// The set reached ']' without any member matching.
			return false;
		}

		// A backslash makes the next pattern char literal, so "\*" matches only '*'. A trailing
		// backslash never matches.
		if (globPatternChars[gpcIndex] == '\\')
		{
			gpcIndex ++;
			if (globPatternChars.length == gpcIndex)
				return false;
		}

		char gpc = globPatternChars[gpcIndex];
		char sh = should[shouldIndex];

		if (ignoreCase)
		{
			gpc = Character.toUpperCase(gpc);
			sh = Character.toUpperCase(sh);
		}

		if (gpc != sh)
			return false;

		gpcIndex ++;
		shouldIndex ++;
	}

    // The pattern is exhausted, so it matches only if the string is too.
    return (should.length == shouldIndex);
}

/**
 * Folds to upper case only when ignoreCase is set, so range bounds are compared folded as well.
 */
private static char fold(char c, boolean ignoreCase)
{
	return ignoreCase ? Character.toUpperCase(c) : c;
}
}
