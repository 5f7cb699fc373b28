/*
 * Collects the elements under a given path of an XML or JSON document into a tree of JsonProperty
 * objects. parse resets the state, picks a streaming XmlParser or JsonParser and registers this
 * object as its listener. The start, end and character callbacks then keep currentPath in step
 * with the parser and create, attach and fill the nodes. The text callbacks store an exception in
 * error instead of throwing it, and parse rethrows it once the parser returns. Elements whose path
 * equals the root path become the top-level entries of the result.
 */
package DortaVio;

import java.util.Hashtable;
import java.util.Vector;

public class XmlElementCollector implements XmlHandler, ParseListener {
	private Vector<JsonProperty> results = new Vector<JsonProperty>();
	private Vector<JsonProperty> openElements = new Vector<JsonProperty>();
	private Vector<String> paths = new Vector<String>();
	private Hashtable<String,Integer> pathCounts = new Hashtable<String,Integer>();
	private String rootPath = "";
	private String currentPath = "";
	private String currentName = "";
	private boolean collectAll = false;
	private Exception error=null;
	XmlParser xmlParser = new XmlParser();
	JsonParser jsonParser = new JsonParser();
	public XmlElementCollector() {
	}

	
	public Vector<JsonProperty> parse(String path, String fileType, String data, boolean collectAll) throws SqlException {
		rootPath = path;
		this.collectAll = collectAll;
		// State from a previous call has to be cleared here, because paths and pathCounts decide
		// the duplicate suffixes and the same results vector is returned on every call.
		error = null;
		openElements.clear();
		paths.clear();
		pathCounts.clear();
		currentPath = "";
		currentName = "";
		
		if (StringUtils.equalsIgnoreCase(fileType, "XML")) {
			jsonParser = null;
		    results.clear();
			
		    xmlParser = new XmlParser();
		    xmlParser.setListener(this);
			xmlParser.setBuildDom(false);
			xmlParser.setStreamMode(true);
			
			xmlParser.parse(data);
		} else {
			xmlParser = null;
		    results.clear();
		    jsonParser = new JsonParser();
		    jsonParser.setListener(this);
		    jsonParser.setBuildDom(false);
		    jsonParser.setStreamMode(true);
		    jsonParser.setInput(data);
		    // These options make the JSON parser report brackets as elements and track name-stack
		    // indexes, which openElement and closeElement read through getStackSize, getNameAt and
		    // getIndexAt.
		    jsonParser.config("CacheContent=False");
		    jsonParser.config("TrackNameStackIndexes=True");
		    jsonParser.config("FireEndElementBeforeStackUpdate=True");
		    jsonParser.config("FireEventsOnBrackets=True");		    
		    jsonParser.parse();
		}
		
	    if(error != null) {
    		// A stored SqlException is rethrown unchanged; any other exception is wrapped with the
    		// "xml" label and its message.
    		if (error instanceof SqlException)
    			throw (SqlException) error;
    		throw new SqlException("xml", StringUtils.getMessage(error)); 
	    }
	    
		return results;
	}
	
	
	@Override
	public void onComment(String text) {}
	@Override
	public void onDocType(String text) {}
	@Override
	public void onError(int sid, String text) {}
	@Override
	public void onMeta(String text, String attrs[]) {}
	@Override
	public void onProcessingInstruction(String text) {}
	@Override
	public void onIgnorableWhitespace(String text) {}
	@Override
	public void onSpecialSection(String text) {}
	@Override
	public void onStartPrefixMapping(String element, String attr) {}
	@Override
	public void onEndPrefixMapping(String element, String attr) {}
	@Override
	public void onStartDocument() {}
	@Override
	public void onEndDocument() {}

	@Override
	public void onStartElement(String element) {
		openElement(element);
	}
	
	@Override
	public void onStartElement(String nsURI, String localName, String qName, boolean isBracket) {
		// With collectAll the qualified name is used; otherwise the local name is used.
		if (collectAll) 
			openElement(qName);
		else
			openElement(localName);
	}
	
	private void openElement(String element) {
		currentName = element;
		boolean isArray = false;
		String userPath = "";
		
		if (element.equals("") || element.equals("[") || element.equals("{")) {
			if (element.equals("[") || element.equals("{")) {
				// A bracket whose enclosing stack entry is "[" is an array item; it gets a path
				// segment such as [2], taken from the parser's index for that entry.
				int startIndex = jsonParser.getStackSize() - 1;
				isArray = isArrayStart(startIndex);
				if (isArray) {
					userPath = "[" + jsonParser.getIndexAt(startIndex - 1) + "]";
					currentPath += "/" + userPath;
				}
				if (currentPath.startsWith(rootPath) && openElements.size() > 0 && !isArray) {
					JsonProperty jp = openElements.get(openElements.size() - 1);
				}
			}
		} else {
			currentPath += "/" + element;
		}

		// For XML a repeated path gets a counter suffix: the first /a/b stays as is, the second
		// becomes /a/b[1] and the third /a/b[2]. JSON paths are left unchanged.
		if (paths.contains(currentPath)) {
			if (xmlParser != null) {
				if (!pathCounts.containsKey(currentPath)) {
					pathCounts.put(currentPath, 1);
					currentPath += "[1]";
				} else {
					// increment unique identifier for this node by one
					int count = pathCounts.get(currentPath) + 1;
					pathCounts.put(currentPath, count);
					currentPath += "[" + count + "]";
				}
			}
		}

		// No node is created for an opening "[", for a "{" that is not an array item, or for
		// anything whose path lies outside the root path.
		if (!element.equals("[") && (!element.equals("{") || isArray)) {
			if (currentPath.startsWith(rootPath)) {
				JsonProperty ele;
				if (!userPath.equals(""))
					ele = new JsonProperty(userPath, "");
				else
					ele = new JsonProperty(element, "");
				
				if (results.size() > 0) {
					// Later paths are cut to start where the first result's path occurs. For
					// example, with root path /doc/items the first result is /items, and
					// currentPath /doc/items/x becomes /items/x.
					ele.path = currentPath.substring(currentPath.indexOf(results.elementAt(0).path));
				} else {
					ele.path = "/" + ele.name;
				}

				if (xmlParser != null) {
					for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
						AttributeInfo a = new AttributeInfo();
						a.name = xmlParser.getAttributeName(i);
						a.namespace = xmlParser.getAttributeNamespace(i);
						a.value = xmlParser.getAttributeValue(i);
						ele.attributes.add(a);
					}
				}

				// Elements whose path equals the root path become top-level results; deeper ones
				// are placed under the last result by attachNode.
				if (currentPath.equals(rootPath)) {
					results.add(ele);
				} else {
					attachNode(results.lastElement(), ele);
				}

				paths.add(currentPath);
				openElements.add(ele);
			}
		}
	}

	public void appendData(byte[] bytes) {
		try {
			if (error == null) {
				String data = StringUtils.newString(bytes, "utf-8");
				if (results.size() > 0) {
					appendText(results, StringUtils.unescapeXml(data));
				}
			}
		} catch (Exception ex) {
			error = ex;
		}
	}
	
	@Override
	public void onCharacters(String data) {
		try {
			if (error == null) {
				if (results.size() > 0 && openElements.size() > 0) {
					appendText(results, jsonParser != null ? 
							StringUtils.unescapeJson(data, true) : 
							StringUtils.unescapeXml(data));
				}
			}
		} catch (Exception ex) {
			error = ex;
		}
	}
	
	@Override
	public void onEndElement(String element) {
		closeElement(element);
	}

	@Override
	public void onEndElement(String nsURI, String localName, String qName, boolean isBracket) {
		closeElement(qName);
	}

	private void closeElement(String element) {
		if (!element.equals("") && currentPath.length() > 0 && currentPath.lastIndexOf("/") > -1) {
			boolean isArray = false;
			boolean closingArray = false;
			// A closing bracket drops a path segment only when it closes an array item, undoing
			// the segment openElement added for it.
			if (element.equals("]") || element.equals("}")) {
				closingArray = true;
				isArray = isArrayStart(jsonParser.getStackSize() - 1);
				if (isArray)
					currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));		
			} else {
				currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));		
			}
			
			if (jsonParser != null && openElements.size() > 0) {
				if (!closingArray || isArray) {
					JsonProperty jp = openElements.lastElement();
					// An end position that is already set is kept; otherwise it is taken from the
					// parser as the element closes.
					if (jp.endPosition == -1) jp.endPosition = jsonParser.getPosition();
					openElements.remove(openElements.size() - 1);
				}
			}		
		}		
	}

	private void attachNode(JsonProperty parent, JsonProperty child) {
		// The child belongs to this parent when the parent's path is the child's path minus its
		// last segment, for example parent /items and child /items/x. Otherwise the search goes
		// down the last child, and a parent with no children takes the child anyway.
		if (parent.path.length() == child.path.lastIndexOf("/")) {
			parent.children.add(child);
		} else if (parent.children.size() > 0) {
			attachNode(parent.children.lastElement(), child);
		} else {
			parent.children.add(child);
		}
	}
	
	private void appendText(Vector<JsonProperty> properties, String data) {
		JsonProperty jp = properties.lastElement();
		// Text goes to the node reached by following last children until a path that ends
		// currentPath; if the walk reaches a node with no children, lastElement throws and the
		// caller stores that in error.
		if (currentPath.endsWith(jp.path)) {
			// Inside an array the values are collected as a quoted, comma-separated list; for
			// example, a then b gives "a","b".
			if (currentName.equals("[")) {
				jp.value = StringUtils.isEmpty(jp.value) ?
						jp.value + "\"" + data + "\""	:
							jp.value + "," + "\"" + data + "\"";
			} else {
				jp.value = jp.value + data;
			}
		} else {
			appendText(jp.children, data);
		}
	}

	private boolean isArrayStart(int index) {
		// Index 0 has no enclosing entry, so it never counts as an array item.
		if (index < 1) {
			return false;
		} else {
			if (jsonParser.getNameAt(index - 1).equals("["))
				return true;
		}
		
		return false;
	}
	
	@Override
	public void onWarning(String text) {}
}
