package DortaVio;

/**
 * A value that holds a text string.
 */
public class TextValue 
    extends AbstractCloneable {

    /**
     * Defaults to empty, so a value made with the no-argument constructor never returns null.
     */
    private String text = "";

    public TextValue() {
        super();
    }

    public TextValue( String value ) {
        super();
        // Stored as given, so null is kept here, unlike setText.
        this.text = value;
    }

    /**
     * Gets the text that this value contains.
     * @return The string of text.
     */
    public String getText() {
        return text;
        }

    /**
     * Sets the text that this value contains; null is stored as an empty string.
     * @param value The string of text to set.
     */
    public void setText( String value ) {
        this.text = (value == null) ? "" : value;
        }

    /**
     * Creates and returns a copy of this object.
     */
    @Override
    public Object clone() 
        throws CloneNotSupportedException {
        // Strings are immutable, so a copy that shares the text reference cannot change this
        // value.
        return super.clone();
        }
}
