package DortaVio;

class WildcardMatcher {

  /**
   * Returns whether or not the given test string matches the pattern string as
   * defined below:
   * <ul>
   * <li>* matches any sequence of characters (zero or more)</li>
   * <li>? matches any single character</li>
   * <li>[abc] matches one character given in the bracket</li>
   * <li>[a-z] matches one character in the given range</li>
   * <li>\ makes the next pattern character match literally</li>
   * </ul>
   *
   * @param test          string to test against pattern
   * @param pattern       pattern to match test
   * @param ignoreCase    if true, ignore case when comparing test to pattern
   * @return true if test matches pattern, false otherwise.
   */
  public static boolean matches(
      String test,
      String pattern,
      boolean ignoreCase) {
    return matchesAt(test.toCharArray(), 0, pattern.toCharArray(), 0, ignoreCase);
  }

  public static boolean matchesAt(
      char[] test,
      int testStart,
      char[] pattern,
      int pattStart,
      boolean ignoreCase) {
    int i, j;
    int t = testStart;
    int p = pattStart;

    while (pattern.length != p) {
      if (test.length == t && pattern[p] != '*') {
        return false;
      }
      if (pattern[p] == '*') {
        p++;
        if (pattern.length == p) {
          return true;
        }
        while (!matchesAt(test, t, pattern, p, ignoreCase)) {
          if (test.length == t) {
            return false;
          }
          t++;
        }
        return true;
      } else {
        if (pattern[p] == '?') {
          p++;
          t++;
          continue;
        } else if (pattern[p] == '[') {
          p++;
          char lo = ignoreCase ? Character.toLowerCase(test[t]) : test[t];
          char up = ignoreCase ? Character.toUpperCase(test[t]) : test[t];
          while (pattern[p] != ']' && pattern.length != p) {
            if (pattern[p] == lo || pattern[p] == up) {
              break;
            }
            if (pattern[p + 1] == '-') {
              if (pattern.length <= p + 2) {
                return false;
              }
              i = pattern[p];
              j = pattern[p + 2];
              if ((i <= lo && j >= lo) || (i >= lo && j <= lo)
                  || (i <= up && j >= up) || (i >= up && j <= up)) {
                break;
              }
              p += 2;
            }
            p++;
          }
          // no character of the bracket matched
          if (pattern[p] == ']') {
            return false;
          }
          while (pattern[p] != ']') {
            if (pattern.length == p) {
              p--;
              break;
            }
            p++;
          }
          p++;
          t++;
          continue;
        } else if (pattern[p] == '\\') {
          if (pattern.length == ++p) {
            return false;
          }
        }
        char patt = pattern[p];
        char test_char = test[t];
        if (ignoreCase) {
          patt =
              Character.toUpperCase(pattern[p]);
          test_char = Character.toUpperCase(test[t]);
        }
        if (patt != test_char) {
          return false;
        }
        p++;
        t++;
      }
    }
    return test.length == t;
  }
}
