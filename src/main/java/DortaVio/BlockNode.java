package DortaVio;

import java.util.Enumeration;

/**
 * Implements a SCRIPT node: a block of statements, run when the method of the run is one the block applies to.
 */
public class BlockNode implements ScriptStatement {
	static final KeywordDefinition KEYWORD = new KeywordDefinition("script", "rsb:script", "api:script", "arc:script");

	private String name = null;
	private ParserContext node;

	public BlockNode(ParserContext node) throws LocatedException {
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
