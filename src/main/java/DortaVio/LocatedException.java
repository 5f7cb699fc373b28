/*
 * SQL exception that records where a parse error occurred, taken from a ParserContext: the
 * resolved source path and the current line minus the source's line offset. The location text is
 * appended to the message only when the context, its source and the path are all non-null. When
 * the context or source is null, file stays empty and line stays 0. The exception also carries
 * optional details and can build an HTML summary.
 */
package DortaVio;

class LocatedException extends SqlException
{
  String file = "";
  int line = 0; 
  ParserContext context;
  String details = "";

  public static String describeLocation(ParserContext context)
  {
    String message = "";
    if(context != null && context.source != null && context.source.path != null)
    {
      message = "\n File: " + PathResolver.resolve(context.source.path) + "\n Line: " + (context.currentLine - context.source.lineOffset);
    }

    return message;
  }

  public LocatedException(String code, String message, ParserContext context)
  {
    super(code, message, describeLocation(context));
    if(context != null && context.source != null)
    {
      file = PathResolver.resolve(context.source.path);
      line = context.currentLine - context.source.lineOffset;
    }
    this.context = context;
  }

  /** Sets the details of the error (rsb:throw details). */
  public void setDetails(String details)
  {
    // A null argument is stored as an empty string, so getDetails never returns null.
    this.details = details == null ? "" : details;
  }

  public String getDetails()
  {
    return details;
  }

  public String toHtmlMessage(String code, String message, ParserContext context)
  {
    // The HTML uses the file and line stored at construction, together with the code and message
    // passed in.
    String m = "";

    m += "\n<br><b>Code:</b>" + code + "<br>";
    m += "\n<br><b>File: </b>" + file + "<br>";
    m += "\n<br><b>Line: </b>" + line + "<br>";
    m += "\n<br><b>Message: </b>" + message + "<br>";

    return m;
  }
}
