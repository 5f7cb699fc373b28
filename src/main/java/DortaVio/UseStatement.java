package DortaVio;

/**
 * Parses "USE [options] name". Visitors ignore it, and it only carries the database name.
 */
class UseStatement 
extends JoinVisitable {
	private String databaseName;
	
	public UseStatement(TokenStream tokens, DialectSupport mc) throws Exception {
	    super(mc);
        tokens.expect("USE");

	    ParserUtils.parseOptions(this, tokens); // parse options, if any
	    
        databaseName = tokens.next().value;
        // A missing name or any token after the name is a syntax error.
        if (!tokens.isAtEnd() || databaseName == null) LocalizedMessages.throwError("sqlSyntaxException", "Syntax error.", new Object[0]);
	}
	
	/**
	 * Used only by clone, which then copies the fields from the source.
	 */
	private UseStatement() {super(null);}


	/**
     * Returns database name to use for this connection.
     *
     * @return The database name to use for this connection.
     */
    public String getDatabaseName() {
        return this.databaseName;
    }

    @Override
    public void accept(StatementVisitor visitor) throws Exception {
    	// do nothing
    }

    
    @Override
    public Object clone() {
    	UseStatement clone = new UseStatement();
    	clone.copyFrom(this);
    	return clone;
    }
    
    @Override
    protected void copyFrom(ColumnMetaOptions other) {
    	super.copyFrom(other);
    	
    	// other must be a UseStatement, or the cast throws.
    	UseStatement otherUse = (UseStatement) other;
    	databaseName = otherUse.databaseName;
    }    
}
