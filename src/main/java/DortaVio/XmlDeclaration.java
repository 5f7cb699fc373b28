/*
 * Holds an XML declaration's version, encoding and standalone flag; reset restores the field
 * defaults, and clone defers to the superclass.
 */
package DortaVio;

public class XmlDeclaration extends AbstractCloneable {
    private String version = "1.0";
    private String encoding = "utf-8";
    private boolean standalone = true;


    public void reset() {
        this.version = "1.0";
        this.encoding = "utf-8";
        this.standalone = true;
    }


    @Override
	public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
