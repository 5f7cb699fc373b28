package DortaVio;

import java.util.Enumeration;

/**
 * Implements a TRY node: runs its statements; an error is handled by the first matching catch child, and the finally children always run.
 */
public class TryNode implements ScriptStatement {
	static final KeywordDefinition KEYWORD = new KeywordDefinition("try", "rsb:try", "api:try", "arc:try");

	private String name = null;
	private ParserContext node;

	public TryNode(ParserContext node) throws LocatedException {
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
