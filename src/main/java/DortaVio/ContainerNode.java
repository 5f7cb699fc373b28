package DortaVio;

import java.util.Enumeration;

/**
 * Implements an ELSE node: the statements run when the condition before it did not hold.
 */
public class ContainerNode implements ScriptStatement {
	static final KeywordDefinition KEYWORD = new KeywordDefinition("else", "rsb:else", "api:else", "arc:else");

	private String name = null;
	private ParserContext node;

	public ContainerNode(ParserContext node) throws LocatedException {
		this.node = node;
		this.name = KEYWORD.resolveName(node);
	}

	@Override
	public void execute(ServiceContext context) throws SqlException {
		context.setLocation(this.node.location);
		context.enter(this);
		try {
			RsbExecutionEngine.runChildren(this.node, context);
		} catch (SqlException ex) {
			context.fail(this, ex);
			throw ex;
		} finally {
			context.exit(this);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void generate(ExpressionVisitor visitor) throws SqlException {
		if (visitor instanceof DefaultCodeBuilder) {
			visitor.append(getName()).newLine();
			for (Enumeration children = node.getChildren().elements(); children.hasMoreElements();) {
				ScriptStatement child = ((ParserContext) children.nextElement()).element;
				if (child != null) {
					child.generate(visitor);
				}
			}
		} else {
			visitor.visitElement(getName());
		}
	}
}
