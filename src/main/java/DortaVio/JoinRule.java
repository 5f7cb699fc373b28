package DortaVio;

/**
 * A rewrite rule over a parsed statement: it tells whether it accepts a node
 * and then applies itself to it.
 */
public abstract class JoinRule {

	/** The kind of rule. */
	protected final JoinType2 replacementType;

	/** The context the rule reads metadata from. */
	protected final JoinContext context;

	/** The context, as the alias rules name it. */
	protected final JoinContext command;

	protected JoinRule(JoinType2 type, JoinContext context) {
		this.replacementType = type;
		this.context = context;
		this.command = context;
	}

	public JoinType2 getType() {
		return replacementType;
	}

	/**
	 * Applies the rule to the node when it accepts it, and again while the
	 * rule asks for another pass.
	 *
	 * @return true when the rule was applied.
	 */
	public boolean run(JoinVisitable node) {
		if (!accepts(node))
			return false;
		int passes = 0;
		do {
			apply(node);
		} while (needsAnotherPass(node) && ++passes < 16);
		return true;
	}

	/** Applies the rule to the node. */
	protected abstract void apply(JoinVisitable node);

	/** Whether the rule accepts the node. */
	protected boolean accepts(JoinVisitable node) {
		return matchesType(node);
	}

	/** Whether the node must be rewritten once more after an application. */
	protected boolean needsAnotherPass(JoinVisitable node) {
		return false;
	}

	/** True for the statement nodes the rules work on: queries. */
	protected boolean matchesType(JoinVisitable node) {
		return node instanceof Clause;
	}
}
