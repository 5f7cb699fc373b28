package DortaVio;

import java.util.Vector;

/** Parses HTTP header lines.
*/
class HeaderParser
{
private String      name = "";
private Vector      values = new Vector();

private static  boolean      isWhitespace(char ch)
{
    return(ch == ' ' || ch == '\t');
}

/**
 * Returns the text before the first colon, or the whole header if it has none. Returns an empty
 * string for null, empty or indented input.
 */
static  String      getHeaderName(String header)
{
    String  headerValue = "";
    // A header that starts with white space has no name
    if (header == null || header.length() == 0 || isWhitespace(header.charAt(0)) == true)
    {
        return headerValue;  // by returning nothing, the header need not be processed
    }
    else
    {
        int pos = header.indexOf(':');
        if (pos == -1)
        {
            pos = header.length();
        }
        headerValue = header.substring(0, pos);
    }
    return(headerValue); 
}

/**
 * ": " is tried first so that one space after the colon is dropped. For "A:b" the value is "b";
 * with no colon the value is empty.
 */
static  String      getHeaderValue(String header)
{
    String headerValue;
    // First determine if it starts with white space (if so, the value is the entire header)
    if (header == null || header.length() == 0 || isWhitespace(header.charAt(0)) == true)
    {
        // Null, empty and indented headers come back unchanged, null included.
        return header; // return header even though it means nothing
    }
    // Next look for the colon+space pattern
    int index = header.indexOf(": ");
    if (index != -1)
    {
        headerValue = header.substring(index + 2);
    }
    else
    {
        index = header.indexOf(':');
        if (index == -1)
        {
            headerValue = "";
        }
        else
        {
            headerValue = header.substring(index + 1);
        }
    }
    return headerValue;
}

public static  void      parseHeaders(Vector headerList, String headerString)
{
    parseHeaders(headerList, headerString, null);
}

/**
 * Splits on CRLF only, so a bare LF stays inside the line. The list is cleared first, so earlier
 * entries are lost even for null or empty input.
 */
public static  void      parseHeaders(Vector headerList, String headerString, String[] errMsg)
{
    headerList.clear();
    if (headerString == null || headerString.length() == 0) return;

    for(int i = 0; i < headerString.length(); )
    {
        String  headerLine = "";
        while(i < headerString.length())
        {
            int eol = headerString.indexOf("\r\n", i); // end of line terminator
            if (eol == -1)
            {
                headerLine = headerLine + headerString.substring(i);
                i = headerString.length();
                break;
            }
            else
            {
                headerLine = headerLine + headerString.substring(i, eol);
                // A following line that starts with a space or tab continues this one. The CRLF is
                // kept, so "A: 1\r\n 2" gives the value "1\r\n 2".
                i = eol+2;            
                                
                // Handle folding
                if (i != headerString.length() && isWhitespace(headerString.charAt(i)))
                {
                    // It's folded, so add the fold and the end-of-line (EOL) indicator
                    headerLine = headerLine + "\r\n";  // add it back on for folds
                } 
                else
                {
                    break;
                }
            }
        }
        if (headerLine.length() != 0)
        {
            int     index = 0;
            boolean inquote = false;
            // Colons inside quoted text do not separate the name from the value
            while(index < headerLine.length())
            {
                char    ch = headerLine.charAt(index);
                if (ch == '\"')
                {
                    // Each double quote toggles the state; a backslash before a quote does not
                    // stop the toggle.
                    inquote = !inquote;
                }
                if (ch == ':' && inquote == false)
                {
                    break;
                }
                index++;
            }
            if (index >= headerLine.length())
            {
                // Lines without a separator are skipped; the error is reported when requested
                if (errMsg != null)
                {
                    // errMsg holds only the last error. The bad line is dropped and parsing goes
                    // on.
                    errMsg[0] = "Invalid header line '" + headerLine + "'.";
                }
            } 
            else
            {
                // index++ steps past the colon before the leading blanks of the value are skipped.
                String  headerName = headerLine.substring(0, index++).trim();
                while(index < headerLine.length() && isWhitespace(headerLine.charAt(index)))
                {
                    index++;
                }
                String  headerValue = headerLine.substring(index).trim();
                if (headerName.length() == 0)
                {
                    // An empty name means the value is appended to the previous header
                    if (headerList.isEmpty())
                    {
                        // With no previous entry to extend, the line is dropped.
                        if (errMsg != null)
                        {
                            errMsg[0] = "Invalid header line '" + headerLine + "'.";
                        }
                    }
                    else
                    {
                        HeaderEntry  h = (HeaderEntry)headerList.lastElement();
                        h.appendValue(headerValue);
                    }
                }
                else
                {
                    headerList.addElement(new HeaderEntry(headerName, headerValue));
                }
            }
        }
    }
}

/**
 * Returns the first entry whose name matches, or null for a null list or when nothing matches.
 */
public static  HeaderEntry      findHeader(Vector headerList, String name)
{
    HeaderEntry          h;

    if (headerList == null) return null;

    for(int i=0; i<headerList.size(); i++)
    {
        h = (HeaderEntry)headerList.elementAt(i);
        if (h.hasName(name)) return h;    
    }

    return null;
}
};
