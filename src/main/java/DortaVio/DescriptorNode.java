/*
 * A table column tied to one static TableRef2 descriptor built from MARKER and shared by every
 * instance. The constructors pass that descriptor and MARKER up to TableColumn, and createCopy
 * clones through the copy constructor.
 */
package DortaVio;

public class DescriptorNode extends TableColumn {
  private static TableRef2 descriptor = new TableRef2(MARKER);

  DescriptorNode(LiteralValue parent, Condition cond, String d) {
    this(parent, cond, d, d);
  }

  protected DescriptorNode(AbstractSignatureNode owner, Condition parent, String d, String key) {
    super(owner, owner, d, descriptor, key, MARKER, parent);
  }

  protected DescriptorNode(DescriptorNode other) throws Exception {
    super(other);
  }

  @Override
  protected AbstractDataColumn createCopy() throws Exception {
    return new DescriptorNode(this);
  }

}
