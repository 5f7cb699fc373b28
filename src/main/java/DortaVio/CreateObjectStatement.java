/*
 * Parses the head of a CREATE statement for a TABLE, VIEW or LOCAL VIEW from a token stream,
 * recording the object type, whether an IF EXISTS clause appeared, and the qualified object name
 * as tableName and tableRef. The parsing constructor consumes the first token, reads the object
 * type keywords, then hands off to parseName. clone and copyFrom carry the two fields of this
 * class along with the inherited state, and execute does nothing.
 */
package DortaVio;

/**
 * Statement on a TABLE, VIEW or LOCAL VIEW.
 */
public class CreateObjectStatement extends JoinVisitable
{
	/**
	 * Whether or not IF EXISTS was included in the statement.
	 */
	private boolean ifNotExists = false;

	/**
	 * The object type: TABLE, VIEW or LOCAL VIEW.
	 */
	private String objectType = "TABLE";
	
	@Override
	public void execute(StatementContext context) throws Exception 
	{
		
	}

	public CreateObjectStatement(DialectSupport dialect)
	{
		super(dialect);	
	}
	
	public boolean isIfNotExists() {
		return ifNotExists;
	}

	public CreateObjectStatement(TokenStream queryModel, DialectSupport dialect) throws Exception
	{
		super(dialect);
		
		// The first token is consumed without being checked; the type keyword is expected right
		// after it.
		queryModel.next();
		Token next = queryModel.peek();
		if(next.matches("TABLE")) {
			queryModel.next();
			this.objectType = "TABLE";
		} else if(next.matches("LOCAL")) {
			queryModel.next();
			queryModel.expect("VIEW");
			this.objectType = "LOCAL VIEW";
		} else {
			queryModel.expect("VIEW");
			this.objectType = "VIEW";
		}
		
		//now we expect exists and table name
		parseName(queryModel);
	}
	
	@Override
	public Object clone() {
		// The clone is created with a null dialect; all of its state, including the inherited
		// part, comes from copyFrom.
		CreateObjectStatement x = new CreateObjectStatement(null);
		x.copyFrom(this);
		return x;
	}
	
	public String getObjectType() {
		return objectType;
	}
	
	@Override
	protected void copyFrom(JoinVisitable other) {
		super.copyFrom(other);
		CreateObjectStatement o = (CreateObjectStatement)other;
		this.ifNotExists = o.ifNotExists;
		this.objectType = o.objectType;
	}

	private void parseName(TokenStream queryModel) throws Exception {
		Token next = queryModel.peek();
		if(next.matches("IF")) {
			queryModel.next(); //pop if
			queryModel.expect("EXISTS");
			ifNotExists = true;
			next = queryModel.peek();
		}
		// Checking for the end here gives a specific message instead of whatever
		// parseQualifiedName would report on an empty stream.
		if(next.isEnd()) 
			throw queryModel.error(
					SqlErrors.message("Expected table name but statement ended prematurely."));
		
		// parts[2] is the object name; parts[0] and parts[1] go as the first two TableRef2
		// arguments, and the name is passed for both the third and fourth.
		String[] parts = ParserUtils.parseQualifiedName(queryModel, getDialect());
		tableName = parts[2];
		tableRef = new TableRef2(parts[0], parts[1], tableName, tableName);
	}

}
