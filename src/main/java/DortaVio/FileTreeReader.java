/*
 * Reads a node tree from a binary file into a workbook. After a two-byte signature of 7 then 2,
 * each node holds a name string, a namespace string, a value string, a counted list of attribute
 * items and a counted list of child nodes, all read depth-first by readNode. Counts and string
 * lengths are four-byte values decoded by StringUtils.readUnsigned from a shared buffer. Every
 * prefix and namespace pair seen is collected in the links vector, which each created
 * ParserContext receives.
 */
package DortaVio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class FileTreeReader
{
	static final int HEADER_SIZE = 4; 
	private byte[] buffer = new byte[HEADER_SIZE];
	private Vector links = new Vector();

	public FileTreeReader()
	{
		
	}
	
	/**
	 * The signature is checked before the workbook is cleared and put into loading mode. Any
	 * exception is wrapped in WriteException, and the stream is closed in finally.
	 */
	public void loadFile(Workbook workbook, String fileName) throws WriteException
	{
		InputStream inStream = null;
		
		try 
		{
			inStream = new FileInputStream(new File(fileName));
			readSignature(inStream);
			
			workbook.clear();
			workbook.setLoading(true);
			workbook.rootNode = readNode(inStream, workbook, null);
		} 
		catch (Exception ex) 
		{
			throw new WriteException(ex);
		}
		finally
		{
			if(inStream != null)
			{
				try
				{
					inStream.close();
				}catch(IOException ex){}
			}
		}
	}
	
	
	private void readSignature(InputStream inStream) throws IOException
	{
		byte[] buffer = new byte[2];
		
		// A short read counts as an invalid signature.
		boolean valid = inStream.read(buffer, 0, buffer.length) == buffer.length;
		
		if(valid)
		{
			valid = buffer[0] == 7 && buffer[1] == 2;
		}
		
		if(!valid)
		{
			throw new WriteException(204, "Invalid signature found in file");
		}
	}
	
	
	private ParserContext readNode(InputStream inStream, Workbook workbook, ParserContext parent) throws IOException
	{
		QualifiedName name = readName(workbook, readString(inStream), readString(inStream));
		String value = readString(inStream);
		Vector attributes = readItems(inStream, workbook);
		final ParserContext node = new ParserContext(parent, name, attributes, links, 0, 0, workbook, -1);
		node.builder.append(value);
		
		// Each child is read recursively right after its parent's attributes, so nesting depth in
		// the file becomes recursion depth here.
		int nChildren = readInt(inStream);
		
		for(int i = 0; i < nChildren; i++)
		{
			node.addChild(readNode(inStream, workbook, node));
		}
		
		return node;
	}
	
	
	private Vector readItems(InputStream inStream, Workbook workbook) throws IOException
	{
		int nItems = readInt(inStream);
		
		// Every item reads three length fields of four bytes each, so a count beyond the bytes
		// still available cannot fit and is rejected before the vector is allocated.
		if(nItems < 0 || nItems > inStream.available())
		{
			throw new WriteException(204, "Invalid item count found in file");
		}
		
		Vector items = new Vector(nItems);
		
		for(int i = 0; i < nItems; i++)
		{
			items.add(readItem(inStream, workbook));
		}
		
		return items;
	}
	
	
	private ItemEntry readItem(InputStream inStream, Workbook workbook) throws IOException
	{
		QualifiedName name = readName(workbook, readString(inStream), readString(inStream));
		String value = readString(inStream);
		
		return new ItemEntry(name.fullName, name.localName, name.prefix, value);
	}
	

	private String readString(InputStream inStream) throws IOException
	{
		int length = readInt(inStream);
		
		// A zero length returns an empty string without reading; a negative length, or one beyond
		// the available bytes, is rejected. The text is built from the bytes actually read.
		if(length == 0)
		{
			return "";
		}
		
		if(length < 0 || length > inStream.available())
		{
			throw new WriteException(204, "Invalid string length found in file");
		}
		
		byte[] buffer = new byte[length];		
		return StringUtils.toText(buffer, 0, inStream.read(buffer, 0, length));
	}
	
	
	/**
	 * The prefix is the text before the first colon, but only when that colon is not the first
	 * character. w:body gives prefix w and local name body, while :x keeps an empty prefix and the
	 * local name :x.
	 */
	private QualifiedName readName(Workbook workbook, String fullName, String nsUri) throws IOException
	{
		String prefix = "";
		String localName = fullName;
		int colonPos = fullName.indexOf(':');
		
		if(colonPos > 0)
		{
			prefix = fullName.substring(0, colonPos);
			localName = fullName.substring(colonPos+1);
		}
		
		addLink(prefix, nsUri);
		return workbook.createName(fullName, prefix, localName, nsUri);
	}
	

	/**
	 * Adds a NameLink only when no existing one has an equal prefix and a getLocalName equal to
	 * this URI, so repeated pairs are not added twice.
	 */
	private void addLink(String prefix, String uri)
	{
		for(int i = 0; i < links.size(); i++)
		{
			NameLink link = (NameLink)links.get(i);
			
			if(prefix.equals(link.getPrefix()) && uri.equals(link.getLocalName()))
			{
				return;
			}
		}
		
		links.add(new NameLink(uri, prefix));
	}
	
	
	/**
	 * Reads four bytes into the shared buffer and decodes them as one unsigned value.
	 */
	private int readInt(InputStream inStream) throws IOException
	{
		inStream.read(buffer, 0, HEADER_SIZE);			
		return StringUtils.readUnsigned(buffer, 0, HEADER_SIZE);
	}
}
