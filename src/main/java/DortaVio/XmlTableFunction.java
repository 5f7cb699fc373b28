package DortaVio;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The XMLTABLE table-valued function: the XML document held by a column of
 * the outer row gives one row per child element of its root; a column of
 * the WITH clause takes the text of the child element, else of the
 * attribute, with its name.
 */
class XmlTableFunction implements TableFunction {

	private final ResultSetWrapper source;
	private final int index;
	private final TableBinding binding;
	private List<Element> rows;
	private int rowIndex = -1;

	public XmlTableFunction(ResultSetWrapper source, int index, TableBinding binding) {
		this.source = source;
		this.index = index;
		this.binding = binding;
	}

	@Override
	public void resetCursor(boolean goToStart) throws Exception {
		if (goToStart)
			rows = null;
		rowIndex = -1;
	}

	@Override
	public boolean hasPrevious() throws Exception {
		return rows != null && rowIndex > 0;
	}

	@Override
	public boolean hasNext() throws Exception {
		if (rows == null) {
			rows = new ArrayList<Element>();
			Object v = source.readValue(index);
			if (v != null && v.toString().trim().length() > 0) {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setExpandEntityReferences(false);
				f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				f.setFeature("http://xml.org/sax/features/external-general-entities", false);
				f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(v.toString())))
						.getDocumentElement();
				NodeList children = root.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					if (children.item(i) instanceof Element)
						rows.add((Element) children.item(i));
				}
			}
		}
		rowIndex++;
		return rowIndex < rows.size();
	}

	@Override
	public String getColumnValue(String name) throws Exception {
		if (rows == null || rowIndex < 0 || rowIndex >= rows.size())
			return null;
		Element row = rows.get(rowIndex);
		NodeList children = row.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n instanceof Element && name.equalsIgnoreCase(n.getNodeName()))
				return n.getTextContent();
		}
		if (row.hasAttribute(name))
			return row.getAttribute(name);
		return null;
	}

	@Override
	public ColumnMeta2 getColumnInfo(Column column) {
		return binding.getColumnMeta(column);
	}

	@Override
	public boolean belongsTo(TableBinding b) {
		return binding == b;
	}
}
