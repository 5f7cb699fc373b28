/*
 * Represents a finally node in a parsed script. Construction checks that the parent's tag is a
 * try, block, group or container keyword. Execution runs each child statement in order between the
 * context's enter and exit calls. Generation either renders the name and the children through a
 * DefaultCodeBuilder or only reports the name to any other visitor.
 */
package DortaVio;

import java.util.Enumeration;

/**
 * Implements a FINALLY node.
 */
public class FinallyNode implements ScriptStatement {
	static final KeywordDefinition KEYWORD = new KeywordDefinition("finally", "rsb:finally", "api:finally", "arc:finally");

	private String name = null;
	private ParserContext node;

	/**
	 * Initializes a new instance of the FinallyNode class.
	 * 
	 * @param node
	 *            The node the element represents.
	 * @throws LocatedException
	 *             If the parent element does not allow this element as a child.
	 */
	public FinallyNode(ParserContext node) throws LocatedException {
		this.node = node;
		this.name = KEYWORD.resolveName(node);
		// The tag check below reads the parent, so a parent must be present.
		NodeChecks.checkNotNull(this.node.getParent());

		// The allowed parents fall through to an empty statement; any other parent raises a
		// LocatedException that names the parent's display name.
		if (TryNode.KEYWORD.matches(this.node.getParent().getTag()) || BlockNode.KEYWORD.matches(this.node.getParent().getTag())
				|| GroupNode.KEYWORD.matches(this.node.getParent().getTag()) || ContainerNode.KEYWORD.matches(this.node.getParent().getTag()))
			;
		else
			throw new LocatedException(getName(), getName() + " is not allowed as a child of " + this.node.getParent().getDisplayName() + ".", this.node);
	}

	@Override
	public void execute(ServiceContext context) throws SqlException {
		context.setLocation(this.node.location);
		context.enter(this);
		// A SqlException from any child is passed to context.fail and then rethrown; exit runs on
		// every path, so each enter is paired with an exit.
		try {
			for (Enumeration children = this.node.getChildren().elements(); children
					.hasMoreElements();) {
				ScriptStatement child = ((ParserContext) children
						.nextElement()).element;
				// Children whose parsed element holds no statement are skipped.
				if (child != null) {
					child.execute(context);
				}
			}
		} catch (SqlException ex) {
			context.fail(this, ex);
			throw ex;
		} finally {
			context.exit(this);
		}
	}

	/**
	 * The fully-qualified name of the element.
	 * 
	 * @return The element's name.
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void generate(ExpressionVisitor visitor) throws SqlException {
		// Only a DefaultCodeBuilder receives the children; other visitors are given just the
		// element name.
		if (visitor instanceof DefaultCodeBuilder) {
			renderChildren((DefaultCodeBuilder) visitor);
		} else {
			visitor.visitElement(getName());
		}
	}

	private void renderChildren(DefaultCodeBuilder generator)
			throws SqlException {
		generator.append(getName()).newLine();
		for (Enumeration children = node.getChildren().elements(); children
				.hasMoreElements();) {
			ScriptStatement child = ((ParserContext) children
					.nextElement()).element;
			if (child != null) {
				child.generate(generator);
			}
		}

	}
}
