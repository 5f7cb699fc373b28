package DortaVio;

/**
 * A collection of elements.
 */
class ElementList extends ElementCollection {
	/**
	 * Gets an element by index.
	 * 
	 * @param index
	 *            The item's index.
	 * @return The element.
	 */
	public Element getElement(int index) {
		// The cast throws ClassCastException if the entry at index is not an Element.
		return (Element) items.get(index);
	}
}
