package DortaVio;

/**
 * A visitable node that carries only a name. Visiting it does nothing, and its clone copies the
 * base fields and then the name.
 */
final class NamedHandle extends JoinVisitable{

	private String name;

	public NamedHandle(String name)throws Exception {
		super(null);
		this.name = name;
	}
	
	private NamedHandle(){
		super(null);
	}
	
	@Override
	public void accept(NodeVisitor visitor)throws Exception {
	}

	@Override
	public Object clone(){
		NamedHandle call = new NamedHandle();
		call.copyFrom(this);
		return call;
	}
	
	@Override
	protected void copyFrom(JoinVisitable other){
		super.copyFrom(other);
		// The cast requires other to be a NamedHandle. Any other JoinVisitable throws a
		// ClassCastException.
		NamedHandle call = (NamedHandle)other;
		this.name = call.name;
	}
}
