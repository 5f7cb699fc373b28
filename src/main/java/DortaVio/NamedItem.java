/*
 * A statement element that carries only a name and an alias read by parseAlias. It is cloned by
 * copying fields, and accept visits nothing.
 */
package DortaVio;

public class NamedItem extends JoinVisitable
{
	private String name;
	
	public NamedItem( String name, DialectSupport sql)
	{
		super(sql);
		this.name = name;
	}

	public NamedItem( TokenStream ts, DialectSupport sql)
	throws Exception
	{
		super(sql);
    	// Skips the leading token, takes the next token's text as the name, then lets parseAlias
    	// read any alias.
    	ts.next();
    
    	this.name = ts.next().text;
    
    	ParserUtils.parseAlias(this, ts);
	}
	
	private NamedItem(DialectSupport sql)
	{
		super(sql);
	}
	
	@Override
	public Object clone()
	{
		NamedItem si = new NamedItem(null);
    	si.copyFrom(this);
    	return si;
	}
	
	@Override
	protected void copyFrom(JoinVisitable obj)
	{
		super.copyFrom(obj);
		this.name = ((NamedItem)obj).name;
	}
	
	public String getName()
	{
		return name;
	}

	@Override
	public void accept(SqlVisitor v) throws Exception
	{
	}
}
