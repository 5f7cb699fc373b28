/*
 * Builds a tree of ElementNode objects from a stream of calls. addElement opens an element nested
 * under the current one, addValue attaches a key and value to the current element and its
 * ancestors, and removeElement closes the current element and moves back to its parent.
 * lastElement is the cursor these calls share, so opens and closes must arrive in matching order.
 * Names that recur at one level get count 2 and are turned into entries, together with their
 * earlier occurrence. Children made by addChild share this node's counts table.
 */
package DortaVio;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ElementNode2
{
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_SELECTED = 1;
	public static final int TYPE_REQUIRED = 2;
	private String name = "";
	private ElementNode2 parent = null;
	private Vector<ElementNode2> children = null;
	/**
	 * Shared by reference with every child made by addChild. reset keeps it, and only clearAll
	 * empties it.
	 */
	private Hashtable<String, Integer> counts = new Hashtable<>();
	/**
	 * Kept per node: it holds the count each name had when first seen here, and reset clears it.
	 */
	private Hashtable<String, Integer> seenCounts = new Hashtable<>();
	private Vector<ElementNode> elements = null;
	/**
	 * Set only by addChild. addValue falls back to it when no element is open.
	 */
	private ElementNode firstElement = null;
	/**
	 * The open element that the next addElement nests under. When it is null, the next element
	 * goes to the top-level list.
	 */
	private ElementNode lastElement = null;
	private boolean enabled = true;

	public ElementNode2(boolean a_enabled)
	{
		this(a_enabled, (Hashtable<String, Integer>)null);
	}

	private ElementNode2(boolean a_enabled, Hashtable<String, Integer> a_counts)
	{
		enabled = a_enabled;

		if (a_counts != null) {
			counts = a_counts;
		}
	}

	public void setEnabled(boolean a_enabled)
	{
		enabled = a_enabled;
	}

	public ElementNode2 getParent()
	{
		return parent;
	}

	public void setParent(ElementNode2 a_parent)
	{
		parent = a_parent;
	}

	public boolean hasChildren()
	{
		return children != null;
	}

	public ElementNode2 addChild(String a_name, String a_value)
	{
		ElementNode2 child = new ElementNode2(enabled, counts);
		child.firstElement = new ElementNode(a_name, a_value);
		child.setName(a_name);
		child.setParent(this);

		if (children == null) {
			children = new Vector<>();
		}

		children.add(child);
		return child;
	}

	public Vector<ElementNode2> getChildren()
	{
		return children;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String a_name)
	{
		name = a_name;
	}

	public Hashtable<String, Integer> getCounts()
	{
		return counts;
	}

	public int getCount(String a_name)
	{
		// -1 marks a name that was never added.
		if (counts.containsKey(a_name)) {
			return counts.get(a_name).intValue();
		}

		return -1;
	}

	public int getElementCount()
	{
		return elements == null ? 0 : elements.size();
	}

	public ElementNode getFirstElement()
	{
		return firstElement;
	}

	public Vector<ElementNode> getElements()
	{
		return elements;
	}

	public ElementNode getElementAt(int a_index_i) throws SqlException
	{
		return elements.elementAt(a_index_i);
	}

	public void addElement(String a_name, String a_value) throws SqlException
	{
		int count = 0;

		if (counts.containsKey(a_name)) {
			count = counts.get(a_name).intValue();
		}
		else {
			counts.put(a_name, 0);
		}

		// A repeated name switches the element (and earlier occurrences) to the required type.
		if (seenCounts.containsKey(a_name) && count <= seenCounts.get(a_name).intValue()) {
			// Example: addElement("a"), removeElement, then addElement("a") again. The second call
			// sees a seen value of 0 and a count of 0, so findAndUpdate converts the earlier "a"
			// and the new one gets count 2.
			if (seenCounts.get(a_name).intValue() == 0) {
				if (this.findAndUpdate(elements, a_name)) {
					ElementNode2 parentNode = getParent();

					// The parent node's list is updated as well, but only when the earlier
					// occurrence was found here.
					if (parentNode != null) {
						Vector<ElementNode> parentElements = parentNode.getElements();
						this.findAndUpdate(parentElements, a_name);
					}

					count = 2;
					counts.put(a_name, 2);
					seenCounts.put(a_name, 2);
				}
			}
			else {
				// When the earlier count was above 0, the name is marked with 2 only at top level
				// or when the open element already has a child of that name.
				if (lastElement == null || lastElement.hasChild(a_name)) {
					count = 2;
					counts.put(a_name, 2);
					seenCounts.put(a_name, 2);
				}
			}
		}
		else {
			// A first sighting at this level records the count the name had then, for example 0.
			seenCounts.put(a_name, count);
		}

		if (lastElement != null) {
			// The element about to receive a child moves from 0 to 1 in both tables.
			if (seenCounts.containsKey(lastElement.getName())) {
				if (seenCounts.get(lastElement.getName()).intValue() == 0) {
					counts.put(lastElement.getName(), 1);
					seenCounts.put(lastElement.getName(), 1);
				}
			}
		}

		ElementNode element = new ElementNode(a_name, a_value);

		// An element with count 2 opens an entry holding its own name and value.
		if (count == 2) {
			element.pushEntry(a_name, enabled);
			element.appendToEntry(a_value);
		}

		if (lastElement == null) {
			if (elements == null) {
				elements = new Vector<>();
			}

			elements.add(element);
			lastElement = element;
		}
		else {
			lastElement.addChild(element);
			element.setParent(lastElement);

			// On its first child, a parent opens an entry with its own value and re-adds its keys
			// so they land in that entry. The arrays are copied first because clearKeys empties
			// the lists.
			if (!lastElement.isInSequence()) {
				lastElement.pushEntry(lastElement.getName(), enabled);
				lastElement.appendToEntry(lastElement.getValue());

				if (lastElement.hasKeyNames()) {
					String[] keyNames = lastElement.getKeyNames().toArray(new String[0]).clone();
					String[] keyValues = lastElement.getKeyValues().toArray(new String[0]).clone();
					lastElement.clearKeys();

					for (int index = 0; index < keyNames.length; ++index) {
						lastElement.addKeyValue(keyNames[index], keyValues[index]);
					}
				}
			}

			// The new value is appended to the parent and to every ancestor up to the top.
			lastElement.appendToEntry(a_value);
			ElementNode parentElement = lastElement.getParent();

			while (parentElement != null) {
				parentElement.appendToEntry(a_value);
				parentElement = parentElement.getParent();
			}

			lastElement = element;
		}
	}

	public void addValue(String a_name, String a_value) throws SqlException
	{
		// With no open element, the pair goes to firstElement, or is dropped when that is null as
		// well.
		if (lastElement == null) {
			if (firstElement != null) {
				firstElement.addKeyValue(a_name, a_value);
			}

			return;
		}

		lastElement.addKeyValue(a_name, a_value);
		ElementNode parentElement = lastElement.getParent();

		while (parentElement != null) {
			parentElement.addKeyValue(a_name, a_value);
			parentElement = parentElement.getParent();
		}
	}

	public void removeElement(String a_name, String a_value) throws SqlException
	{
		if (lastElement == null) {
			return;
		}

		// a_value is added to the open element and to each ancestor, whose entries are then ended.
		// The cursor moves up one level, so the next addElement becomes a sibling.
		lastElement.addValue(a_value);
		ElementNode parentElement = lastElement.getParent();

		while (parentElement != null) {
			parentElement.addValue(a_value);
			parentElement.endEntry();
			parentElement = parentElement.getParent();
		}

		lastElement = lastElement.getParent();
	}

	public void reset() throws SqlException
	{
		// Resets children and elements recursively and drops the cursor and parent, but keeps the
		// shared counts.
		parent = null;
		seenCounts.clear();
		lastElement = null;

		if (children != null) {
			Iterator<ElementNode2> childIterator = children.iterator();

			while (childIterator.hasNext()) {
				ElementNode2 child = childIterator.next();
				child.reset();
			}

			children.clear();
			children = null;
		}

		if (elements != null) {
			Iterator<ElementNode> elementIterator = elements.iterator();

			while (elementIterator.hasNext()) {
				ElementNode element = elementIterator.next();
				element.reset();
			}

			elements.clear();
			elements = null;
		}
	}

	public void clearAll() throws SqlException
	{
		this.reset();
		counts.clear();
	}

	private boolean findAndUpdate(Vector<ElementNode> a_elements, String a_name) throws SqlException
	{
		if (a_elements == null) {
			return false;
		}

		// Scans from the last element backwards. An exact name match is turned into an entry
		// holding its first value and its keys. A name that starts with an element's name descends
		// into that element's children and returns that result without checking earlier siblings;
		// for example, "ab" after "a" is searched only inside "a".
		int index = a_elements.size() - 1;

		while (index >= 0) {
			ElementNode element = a_elements.elementAt(index);

			if (element.getName().equals(a_name)) {
				String value = element.firstValue();
				element.pushEntry(a_name, enabled);
				element.appendToEntry(element.getValue());
				element.addValue(value);

				if (element.hasKeyNames()) {
					String[] keyNames = element.getKeyNames().toArray(new String[0]).clone();
					String[] keyValues = element.getKeyValues().toArray(new String[0]).clone();
					element.clearKeys();

					for (int keyIndex = 0; keyIndex < keyNames.length; ++keyIndex) {
						element.addKeyValue(keyNames[keyIndex], keyValues[keyIndex]);
					}
				}

				element.endEntry();
				return true;
			}

			if (a_name.startsWith(element.getName())) {
				return this.findAndUpdate(element.getChildren(), a_name);
			}

			--index;
		}

		return false;
	}
}
