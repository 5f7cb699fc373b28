package DortaVio;

import java.util.Enumeration;

/**
 * Implements a CALL node: runs an operation and, for each item it pushes, the statements of the node.
 */
public class GroupNode implements ScriptStatement {
	static final KeywordDefinition KEYWORD = new KeywordDefinition("call", "rsb:call", "api:call", "arc:call");

	private String name = null;
	private ParserContext node;

	public GroupNode(ParserContext node) throws LocatedException {
		this.node = node;
		this.name = KEYWORD.resolveName(node);
	}

	@Override
	public void execute(ServiceContext context) throws SqlException {
		RsbExecutionEngine.execute(this.node, context);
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
