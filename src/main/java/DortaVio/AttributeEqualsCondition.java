/*
 * Builds an equality condition from a parsed element's attributes. The constructor walks every
 * attribute once, matching each name case-insensitively: attr, item and value become
 * AttributeValue objects, action is kept as raw text, and case only chooses between the
 * case-sensitive and case-insensitive operator. Any other attribute name, or a missing attr or
 * value, raises a LocatedException that carries the keyword name resolved from the element.
 */
package DortaVio;

import java.util.Enumeration;

/**
 * Condition that compares an attribute with a value.
 * 
 */

class AttributeEqualsCondition extends AbstractCondition {

    static final KeywordDefinition KEYWORDS = new KeywordDefinition("equals", "rsb:equals", "api:equals",
            "arc:equals", "equal");

    private String name = null;

    public AttributeEqualsCondition(ParserContext element) throws LocatedException {
        this.element = element;
        // The name is resolved before the loop so that every error message below can report it.
        name = KEYWORDS.nameFor(element);
        ItemEntry attr = null;
        expression = null;
        String cond = null;

        int nItem = 0;
        for (Enumeration enF = this.element.attributes.elements(); enF.hasMoreElements(); ++nItem) {
            attr = (ItemEntry) enF.nextElement();
            String keyname = attr.getName();
            String sval = attr.getValue();

            if (keyname.equalsIgnoreCase("attr"))
                attribute = new AttributeValue(sval, this.element);
            else if (keyname.equalsIgnoreCase("action"))
                action = sval;
            else if (keyname.equalsIgnoreCase("item"))
                item = new AttributeValue(sval, this.element);
            else if (keyname.equalsIgnoreCase("value"))
                value = new AttributeValue(sval, this.element);
            else if (keyname.equalsIgnoreCase("case"))
                cond = sval;
            else
                throw new LocatedException(name, "Unknown attribute " + keyname + ".", this.element);
        }

        operator = "equals";
        // Only "ignore" or "insensitive", in any letter case, select equalsignorecase; any other
        // case value, or no case attribute, keeps plain equals.
        if (cond != null) {
            if (cond.equalsIgnoreCase("ignore") || cond.equalsIgnoreCase("insensitive")) {
                operator = "equalsignorecase";
            }
        }

        // This check runs after the loop, so the order in which attributes appear does not matter.
        if (attribute == null || value == null)
            throw new LocatedException(name, "Attribute 'attr' and 'value' must be specified for " + name + ".", this.element);
    }

    /**
     * Get the condition name.
     */
    @Override
    public String getName() {
        return name;
    }
}
