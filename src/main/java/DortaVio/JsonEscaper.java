package DortaVio;

/**
 * This class implements a helper function that will escape a string so it is valid in a JSON string.
 */
class JsonEscaper
{

  /**
   * This method will return a copy of the passed string where each character that needs to be escaped is replaced by its escape sequence.
   *
   * @param stringToEscape The String to escape.
   *
   * @return A copy of the passed string with any character needing escaping replaced with the needed escape sequence.
   */
  public static String escape(String stringToEscape)
  {
    // A null input is returned as null.
    if(null == stringToEscape)
    {
      return stringToEscape;
    }

    // Initial capacity is the input length. Escapes make the output longer, and the buffer grows
    // as needed.
    StringBuffer buffer = new StringBuffer(stringToEscape.length());
    escapeInto(stringToEscape, buffer);
    return buffer.toString();
  }


  /**
   * This method will escape char data and write it to the specified String Buffer.  Eight characters are escaped:
   * quote, newline, carriage return, tab, backspace, form feed, slash and backslash.
   *
   * @param stringToEscape String to escape.
   * @param targetBuffer StringBuffer into which the escaped characters are written to.
   */
  public static void escapeInto(String stringToEscape, StringBuffer targetBuffer)
  {
    // If either argument is null, nothing is written.
    if(null != stringToEscape && null != targetBuffer)
    {
      // Only the eight listed characters are replaced, and every other char is copied as is. For
      // example, say "hi" becomes say \"hi\", and a/b becomes a\/b.
      for (int ii=0; ii < stringToEscape.length(); ii++)
      {
        char currentChar = stringToEscape.charAt(ii);

        if (currentChar == '"')
        {
          targetBuffer.append("\\\"");
        }
        else if (currentChar == '\n')
        {
          targetBuffer.append("\\n");
        }
        else if (currentChar == '\r')
        {
          targetBuffer.append("\\r");
        }
        else if (currentChar == '\t')
        {
          targetBuffer.append("\\t");
        }
        else if (currentChar == '\b')
        {
          targetBuffer.append("\\b");
        }
        else if (currentChar == '\f')
        {
          targetBuffer.append("\\f");
        }
        else if(currentChar == '/')
        {
          targetBuffer.append("\\/");
        }
        else if(currentChar == '\\')
        {
          targetBuffer.append("\\\\");
        }
        else
        {
          targetBuffer.append(currentChar);
        }
      }
    }
  }


}
