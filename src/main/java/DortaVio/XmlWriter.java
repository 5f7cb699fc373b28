package DortaVio;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides functionality for creating XML documents and writing data to those documents.
 */
public class XmlWriter extends BaseWriter
{
	/**
	 * Codes passed to WriteException for a bad argument, a call made in the wrong state, and an
	 * invalid XML name.
	 */
	public static final int ERROR_ARGUMENT = 400;
	public static final int ERROR_STATE = 401;
	public static final int ERROR_NAME = 402;

	private MessageListener2 listener;
	private String fileName = "";
	private String indent = "\t";
	private String newLine = "\r\n";
	private OutputStream stream = null;
	private OutputStream fileStream = null;
	private boolean closeStream = true;
	/**
	 * Set when the output target opens. A file opened here is always owned; an external stream is
	 * owned only when closeStream is set.
	 */
	private boolean ownsStream = true;
	/**
	 * Receives the output when neither a file name nor a stream is set when writing starts.
	 * getBytes reads it.
	 */
	private ByteArrayOutput buffer = new ByteArrayOutput();
	private ElementStack elementStack = new ElementStack();

	private static final int STATE_NONE = 0;
	private static final int STATE_START_TAG = 1;
	private static final int STATE_END_TAG = 2;
	private static final int STATE_ATTRIBUTE = 3;
	private static final int STATE_CONTENT = 4;
	private static final int STATE_COMMENT = 5;
	private static final int STATE_CDATA = 6;
	private static final int STATE_DECLARATION = 7;
	private static final int STATE_TEXT = 8;

	/**
	 * A start tag stays open in START_TAG or ATTRIBUTE state so attributes can still be added. The
	 * next write closes it.
	 */
	private int state = STATE_NONE;
	private int depth = 0;
	private char quoteChar = '\"';
	/**
	 * False until the first byte goes out, so no newline or indent precedes the first node.
	 */
	private boolean hasContent = false;

	/**
	Creates a new XmlWriter instance.

	@param listener an object that implements the message listener interface (optional).
	@param owner an object passed to the base class (optional).
	*/
	public XmlWriter(Object listener, Object owner)
	{
		super(owner);

		// A listener of any other type is ignored, and reportError then does nothing.
		if (listener instanceof MessageListener2)
			this.listener = (MessageListener2)listener;

		setEncoding("utf-8");
	}

	/**
	Changes the message listener for this instance.

	@param listener an object that implements the message listener interface.
	*/
	public void setListener(Object listener)
	{
		if (listener instanceof MessageListener2)
			this.listener = (MessageListener2)listener;
	}
	
	/**
	If present, gets the name of a file to receive the XML output.
	If neither a file nor a stream is set, XML data is written to an internal buffer.
	*/
	public String getFileName()
	{
		return fileName;
	}

	/**
	Changes the name of a file to receive the XML output.
	*/
	public void setFileName(String fileName)
	{
		// Only takes effect before the first write. Once the output is open, changes to the file
		// name or stream are not seen until it is closed.
		this.fileName = fileName != null ? fileName : "";
		if (this.fileName.length() > 0)
			stream = null;
	}

	/**
	Gets a whitespace string to insert before each element for formatting
	purposes (optional).  If empty, no formatting is performed.
	*/
	public String getIndent()
	{
		return indent;
	}

	/**
	Changes the whitespace string to insert before each element for formatting
	purposes (optional).  If empty, no formatting is performed.
	*/
	public void setIndent(String indent)
	{
		this.indent = indent != null ? indent : "";
	}

	/**
	Gets a string to insert at the end of each line (optional), or "" to
	insert no new-line string.
	*/
	public String getNewLine()
	{
		return newLine;
	}

	/**
	Changes the string to insert at the end of each line (optional), or "" to
	insert no new-line string.
	*/
	public void setNewLine(String newLine)
	{
		this.newLine = newLine != null ? newLine : "";
	}

	/**
	Gets a value that indicates whether the output stream, if any, is closed
	when the endDocument() method is called.  Default is true.
	*/
	public boolean isCloseStream()
	{
		return closeStream;
	}

	/**
	Changes a value that indicates whether the stream, if any, is closed
	when the endDocument() method is called.
	*/
	public void setCloseStream(boolean closeStream)
	{
		this.closeStream = closeStream;
	}

	/**
	Gets the quote character (optional).  Default is '"'.
	*/
	public char getQuoteChar()
	{
		return quoteChar;
	}

	/**
	Changes the quote character (optional).
	*/
	public void setQuoteChar(char quoteChar)
	{
		this.quoteChar = quoteChar;
	}

	/**
	Gets the array of bytes that were written to the internal buffer of this object.
	*/
	public byte[] getBytes()
	{
		return buffer.toByteArray();
	}

	public int getOpenElementCount()
	{
		return elementStack.size();
	}

	/**
	Gets or sets the CloseStream and QuoteChar properties; other properties are
	handled by the base class.
	*/
	@Override
	protected String resolveProperty(Property property) throws WriteException
	{
		if (property.isNamed("CloseStream"))
		{
			// An empty property reads the current value. Otherwise the value is set and "" is
			// returned.
			if (property.isEmpty())
				return "" + isCloseStream();

			setCloseStream(property.asBoolean());
		}
		else if (property.isNamed("QuoteChar"))
		{
			if (property.isEmpty())
				return "" + getQuoteChar();

			// Only the first character of the value is used.
			setQuoteChar(property.getString().charAt(0));
		}
		else
			return super.resolveProperty(property);

		return "";
	}

	/**
	Resets this XmlWriter instance to its initial state.  Any data in the
	underlying byte stream is lost.
	*/
	public void reset()
	{
		try
		{
			// Also drops the stream reference, so a stream must be set again before the next
			// document. Close errors are ignored.
			closeOutput();
		}
		catch (WriteException ex)
		{
			// ignore error
		}

		buffer.reset();
		elementStack.clear();
		state = STATE_NONE;
		depth = 0;
		hasContent = false;
	}

	/**
	Call this method when the entire document has been written to close all elements that remain
	open and close the output stream (optional).
	*/
	public void endDocument()
	{
		WriteException firstError = null;

		try
		{
			// Remaining elements are closed first. The output is closed even if that fails, and
			// the first error is rethrown afterwards.
			while (elementStack.size() > 0)
				endElement();
		}
		catch (WriteException ex)
		{
			firstError = ex;
		}

		closeOutput();
		elementStack.clear();
		state = STATE_NONE;
		depth = 0;
		
		if (firstError != null)
			throw firstError;
	}

	/**
	If this method is called before data is written to the XML document, the document is
	written to the specified output stream.  This method will also set the FileName property to
	"" (optional).
	*/
	public void setOutputStream(OutputStream stream)
	{
		this.stream = stream;
		if (this.stream != null)
			fileName = "";
	}

	/**
	Flushes the output stream used by this XmlWriter object (optional).  Note that this method
	does not close the output stream.
	*/
	public void flushStream()
	{
		if (stream != null)
		{
			try
			{
				stream.flush();
			}
			catch (IOException ex)
			{
				throw new WriteException(ex);
			}
		}
	}

	/**
	Writes the start tag of an element.

	@param name The qualified name of the element (prefix:localName).
	@param uri The namespace URI of the element, or null if the element has no namespace. 
	@exception WriteException
	*/
	public void startElement(String name, String uri)
	{
		String[] prefix = new String[1];
		String[] localName = new String[1];

		// The name is validated before the state changes, so an invalid name throws without
		// closing the pending start tag or opening the output.
		splitName(name, prefix, localName);
		changeState(STATE_START_TAG);

		// Start a new element on the stack.
		OpenElement element = new OpenElement(prefix[0], localName[0], uri);

		// Marking the empty default namespace as written keeps the root from ever emitting
		// xmlns="".
		if (elementStack.isEmpty())
		{
			// If this is the root element, add the empty default namespace as already written.
			element.addNamespace("", "").setWritten(true);
		}

		// Pushed before the lookup so the new element's own mappings are searched too. An unmapped
		// prefix becomes a pending declaration, written when the tag closes.
		elementStack.push(element);
		if (findNamespaceMapping(prefix[0], uri, true) == null)
			element.addNamespace(prefix[0], uri);

		write("<" + name);
	}

	/**
	Writes the end tag of an element.
	@exception WriteException
	*/
	public void endElement()
	{
		// The state change runs before pop because it reads the name from the top element.
		changeState(STATE_END_TAG);
		elementStack.pop();
	}

	/**
	Convenience method that writes an entire element including the start and end tags.

	@param name The qualified name of the element (prefix:localName).
	@param uri The namespace URI of the element, or null if the element has no namespace.
	@param content The content area of the element.
	@exception WriteException
	*/
	public void writeElement(String name, String uri, String content)
	{
		// With null or empty content the element is written self-closing, since writeText writes
		// nothing.
		startElement(name, uri);
		writeText(content);
		endElement();
	}

	public void writeXmlDeclaration(String version, boolean writeEncoding, boolean standalone)
	{
		// Allowed only before any output or right after an end tag. The declared encoding matches
		// the UTF-8 bytes every write produces.
		changeState(STATE_DECLARATION);
		write("<?xml version=");
		writeQuoted(version);

		if (writeEncoding)
		{
			write(" encoding=");
			writeQuoted("UTF-8");
		}

		if (standalone)
		{
			write(" standalone=");
			writeQuoted("yes");
		}

		write("?>");
	}

	/**
	Writes the specified string as an attribute value.
	<p>
	This method may be used to emit namespaces, as in the following example:
	
	<pre>writer.writeAttribute("xmlns:p1", "urn:x-dataaccess:ns1", null);
writer.writeAttribute("xmlns:p2", "urn:x-dataaccess:ns2", null);</pre>

	@param name The qualified name of the attribute (prefix:localName).
	@param uri The namespace URI of the attribute, or null if the attribute has no namespace. 
	@param value The value of the attribute.
	@exception WriteException
	*/
	public void writeAttribute(String name, String uri, String value)
	{
		String[] prefix = new String[1];
		String[] localName = new String[1];

		splitName(name, prefix, localName);
		changeState(STATE_ATTRIBUTE);

		// xml-prefixed attributes are written as is, with no namespace mapping.
		if (isXmlPrefix(prefix[0], localName[0]))
		{
			// Write an attribute with the reserved "xml" prefix.
			write(" " + name + "=");
			writeQuoted(value);
		}
		else if (isNamespaceDeclaration(prefix, localName))
		{
			// Add a namespace mapping as a pending namespace for the element.
			String nsUri = (value != null ? value : uri);
			if (findNamespaceMapping(localName[0], nsUri, true) == null)
				elementStack.peek().addNamespace(localName[0], nsUri);
		}
		else
		{
			// Write the attribute.
			write(" " + name + "=");
			writeQuoted(value);

			// Register the namespace mapping if the attribute has a prefix or a namespace.
			if (!isNullOrEmpty(prefix[0]) || !isNullOrEmpty(uri))
			{
				// An unprefixed attribute with a uri is mapped under the element's own prefix.
				if (isNullOrEmpty(prefix[0]))
					prefix[0] = elementStack.peek().prefix;

				if (findNamespaceMapping(prefix[0], uri, false) == null)
					elementStack.peek().addNamespace(prefix[0], uri);
			}
		}
	}

	/**
	Writes text content.  Reserved characters such as "&lt;", "&gt;", and "&amp;"
	are converted into XML entities prior to writing.
	@exception WriteException
	*/
	public void writeText(String text)
	{
		// Null or empty text changes nothing, so an open start tag stays open for more attributes.
		if (text != null && text.length() > 0)
		{
			changeState(STATE_CONTENT);
			writeString(text, true);
		}
	}

	/**
	Writes text content without escaping any internal markup.  The text is written "as is".
	@exception WriteException
	*/
	public void writeRawText(String text)
	{
		if (text != null && text.length() > 0)
		{
			changeState(STATE_TEXT);
			writeString(text, false);
		}
	}

	/**
	Writes an XML comment.
	@exception WriteException
	*/
	public void writeComment(String text)
	{
		if (text != null && text.length() > 0)
		{
			changeState(STATE_COMMENT);
			write("<!-- ");
			writeString(text, true);
			write(" -->");
		}
	}

	/**
	Writes a CDATA section.
	@exception WriteException
	*/
	public void writeCData(String text)
	{
		if (text != null && text.length() > 0)
		{
			changeState(STATE_CDATA);
			// The section text is written unescaped.
			writeString("<![CDATA[" + text + "]]>", false);
		}
	}

	private boolean isNullOrEmpty(String s)
	{
		return (s == null || s.length() == 0);
	}

	private void splitName(String name, String[] prefix, String[] localName)
	{
		prefix[0] = "";
		localName[0] = name;
		boolean valid = false;
		// A colon at index 0 leaves valid false, and a second colon makes the local name invalid,
		// so ":a" and "a:b:c" both throw.
		int colon = name.indexOf(':');

		if (colon > 0)
		{
			prefix[0] = name.substring(0, colon);
			localName[0] = name.substring(colon + 1);
			valid = (isValidName(prefix[0]) && isValidName(localName[0]));
		}
		else if (colon < 0)
		{
			valid = isValidName(localName[0]);
		}

		if (!valid)
			throw new WriteException(ERROR_NAME, "Invalid XML name: \"" + name + "\".");
	}

	/**
	 * Names start with an ASCII letter or '_'. Later chars may also be digits, '-', '.', the
	 * middle dot or any letter, so "_a1" passes and "1a" fails.
	 */
	private boolean isValidName(String s)
	{
		if (s.length() == 0)
			return false;

		if (!isNameStartChar(s.charAt(0)))
			return false;

		for (int i = 1; i < s.length(); i ++)
		{
			char ch = s.charAt(i);
			if (isNameStartChar(ch) || ch == '-' || ch == '.' || (ch >= '0' && ch <= '9') || ch == '\u00b7')
				continue;

			if (!Character.isLetter(ch))
				return false;
		}

		return true;
	}

	private boolean isNameStartChar(char c)
	{
		if (c >= 'A' && c <= 'Z')
			return true;

		if (c >= 'a' && c <= 'z')
			return true;

		if (c == '_')
			return true;

		return false;
	}

	private boolean isNamespaceDeclaration(String[] prefix, String[] localName)
	{
		if (prefix[0].equals("xmlns"))
			return true;

		// A bare "xmlns" clears the local name so it declares the default namespace under the
		// empty prefix.
		if (prefix[0].length() == 0 && localName[0].equals("xmlns"))
		{
			localName[0] = "";
			return true;
		}

		return false;
	}

	private boolean isXmlPrefix(String prefix, String localName)
	{
		if (prefix.equals("xml"))
			return true;

		return false;
	}

	private void changeState(int newState)
	{
		// The output is opened on the first write, and a file name wins over a stream.
		if (fileStream == null)
		{
			// Open the document file or open the document stream.
			if (fileName.length() > 0)
			{
				try
				{
					fileStream = new FileOutputStream(fileName);
					ownsStream = true;
					hasContent = false;
				}
				catch (IOException ex)
				{
					String message = "Cannot open file \"" + fileName + "\".";
					throw new WriteException(306, message);
				}
			}
			else if (stream != null)
			{
				fileStream = stream;
				ownsStream = closeStream;
				hasContent = false;
			}
		}

		// Determine what to do based on the current state.
		OpenElement element = (elementStack.isEmpty() ? null : elementStack.peek());

		switch (newState)
		{
		case STATE_START_TAG:
			if (state == STATE_START_TAG || state == STATE_ATTRIBUTE)
				closeStartTag(false);

			// The newline and indent come before depth rises, so a start tag is indented at its
			// parent's depth.
			writeNewLineAndIndent();
			depth ++;
			break;

		case STATE_END_TAG:
			if (elementStack.isEmpty())
				throw new WriteException(ERROR_STATE, "No elements are currently open.");

			if (state == STATE_START_TAG || state == STATE_ATTRIBUTE)
			{
				// Close the current element and return.
				closeStartTag(true);
				depth --;
			}
			else
			{
				// Depth drops first so the end tag lines up with its start tag.
				depth --;
				writeNewLineAndIndent();
				write("</" + element.getQualifiedName() + ">");
			}

			break;

		case STATE_ATTRIBUTE:
			if (state != STATE_START_TAG && state != STATE_ATTRIBUTE)
				throw new WriteException(ERROR_STATE, "Attributes cannot be written at this time.");

			break;

		case STATE_CONTENT:
			if (elementStack.isEmpty())
				throw new WriteException(ERROR_STATE, "Can't write content text here.");

			if (state == STATE_START_TAG || state == STATE_ATTRIBUTE)
				closeStartTag(false);

			// Marking hasText stops later indentation inside this element, so mixed content keeps
			// its exact whitespace.
			elementStack.peek().hasText = true;
			break;

		case STATE_COMMENT:
			if (state == STATE_START_TAG || state == STATE_ATTRIBUTE)
				closeStartTag(false);

			writeNewLineAndIndent();
			break;

		case STATE_CDATA:
			if (state == STATE_START_TAG || state == STATE_ATTRIBUTE)
				closeStartTag(false);

			element.hasText = true;
			break;

		case STATE_DECLARATION:
			if (state != STATE_NONE && state != STATE_END_TAG)
				throw new WriteException(ERROR_STATE, "Cannot write an XML declaration at this time.");

			break;

		case STATE_TEXT:
			if (state == STATE_START_TAG || state == STATE_ATTRIBUTE)
				closeStartTag(false);

			if (element != null)
				element.hasText = true;

			break;
		}

		state = newState;
	}

	private void closeStartTag(boolean empty)
	{
		OpenElement element = elementStack.peek();

		// Write each unwritten namespace mapping.
		for (int i = 0; i < element.namespaces.size(); i ++)
		{
			NameLink link = (NameLink)element.namespaces.get(i);
			// Each mapping is written once, the first time its element's start tag closes.
			if (!link.isWritten())
			{
				link.setWritten(true);
				write(" xmlns");

				if (link.getPrefix().length() > 0)
					write(":" + link.getPrefix());

				write("=");
				writeQuoted(link.getUri());
			}
		}

		// Close the XML tag.
		if (empty)
			write(" />");
		else
			write(">");
	}

	/**
	 * A matching mapping is returned, and null tells the caller to add one. A conflicting mapping
	 * on the element at index 0 throws unless a declaration is being made.
	 */
	private NameLink findNamespaceMapping(String prefix, String uri, boolean declaring)
	{
		// Look up the prefix in the open elements.
		for (int i = 0; i < elementStack.size(); i ++)
		{
			OpenElement element = elementStack.get(i);
			NameLink link = element.getNamespace(prefix);
			if (link != null)
			{
				if (link.matchesUri(uri))
					return link;

				// A conflicting mapping at index 0 is an error unless it is being declared.
				if (i == 0 && !declaring)
				{
					String message = "The prefix \"" + prefix + "\" cannot be mapped to namespace \"" + uri + "\" because it has already been mapped to \"" + link.getUri() + "\".";
					throw new WriteException(ERROR_STATE, message);
				}
				else
					return null;
			}
		}

		return null;
	}

	private void writeNewLineAndIndent()
	{
		if (!hasContent)
			return;

		if (!elementStack.isEmpty() && elementStack.peek().hasText)
			return;

		// Indent before each element as specified by the Indent and NewLine properties.
		if (newLine.length() > 0)
			write(newLine);

		if (indent.length() > 0)
		{
			// For example, indent "\t" at depth 2 after "\r\n" writes "\r\n\t\t".
			for (int i = 0; i < depth; i ++)
				write(indent);
		}
	}

	private void writeQuoted(String s)
	{
		write(quoteChar + escapeXml(s) + quoteChar);
	}

	private void write(String s)
	{
		writeString(s, false);
	}

	private void writeString(String s, boolean escape)
	{
		if (s != null && s.length() > 0)
		{
			String text = (escape ? escapeXml(s) : s);
			writeBytes(StringUtils.toUtf8Bytes(text));
		}
	}

	private void writeBytes(byte[] bytes)
	{
		hasContent = true;

		if (fileStream != null)
		{
			try
			{
				fileStream.write(bytes, 0, bytes.length);
			}
			catch (IOException ex)
			{
				throw new WriteException(ex);
			}
		}
		else
		{
			buffer.write(bytes);
		}
	}

	private void closeOutput()
	{
		// Streams that are not owned are left open. Both references are cleared, so later writes
		// go to the buffer, or reopen the file if a file name is still set.
		if (ownsStream && fileStream != null)
		{
			try
			{
				fileStream.close();
			}
			catch (IOException ex)
			{
				// ignore error
			}
		}

		fileStream = null;
		stream = null;
		hasContent = false;
	}

	private String escapeXml(String s)
	{
		// '&' is replaced first so the entities added by later replacements are not escaped again.
		// Each pattern is a literal char for replaceAll.
		return s
		.replaceAll("&", "&amp;")
		.replaceAll("<", "&lt;")
		.replaceAll(">", "&gt;")
		.replaceAll("\"", "&quot;")
		.replaceAll("\'", "&apos;");
	}

	@Override
	public void reportError(int code, String message)
	{
		// Messages are dropped when no listener is set.
		if (listener != null)
			listener.notifyMessage(code, message);
	}
}
