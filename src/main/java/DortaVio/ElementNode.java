/*
 * Tree node holding a name, a value, a list of values, paired key names and values, and children
 * with a name index. It also keeps a stack of TreeBuilder entries: pushEntry opens one,
 * appendToEntry and endEntry work on the top entry, and popEntry clears and removes it. While an
 * entry is open, addValue and addKeyValue also update the top builder. reset clears the node and
 * recursively resets its children.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;

public class ElementNode
{
	private String name			= "";
	private String value		= "";
	private ArrayList<String> values = new ArrayList<String>();
	private ArrayList<String> keyNames = null;
	private ArrayList<String> keyValues = null;

    private java.util.Vector<TreeBuilder> entries  = null;
    /**
     * Index of the top entry, or -1 when none is open. pushEntry and popEntry keep it equal to
     * entries.size() - 1.
     */
    private int currentIndex = -1;
	private ElementNode parent				= null;
	private java.util.Vector<ElementNode> children	= null;
	private Hashtable<String, Integer> childIndex= null;
	
    /**
     * Counts appendToEntry calls since the last pushEntry. While an entry is open, addValue and
     * addKeyValue change the node's own lists only when this count equals 1.
     */
    int updateCount = 0;

	public ElementNode( String nn, String vv)
	{
		this( nn, vv, null);
	}

	public ElementNode( String nn, String vv, String v)
	{
		this.name = nn;
		this.value = vv;
		if( v!= null)
			this.values.add( v);
	}

	public String getName()
	{
	    return( this.name);
	}

	public void setName( String nn)
	{
	    this.name = nn;
	}

	public String getValue()
	{
	    return( this.value);
	}

	public void setValue( String vv)
	{
	    this.value = vv;
	}

	public int valueCount()
	{
	    return( this.values.size());
	}

	public ArrayList<String> getValues()
	{
	    return( this.values);
	}

	public void addValue( String vv) throws SqlException
	{
		if( this.currentIndex >= 0)
		{
			this.entries.get( this.currentIndex).removeAttribute( vv);
            // After pushEntry and exactly one appendToEntry, the value is added. After zero or two
            // or more appends, the whole values list is emptied instead.
            if( this.updateCount == 1)
                this.values.add( vv);
            else
                this.clearValues();
		}
		else
            this.values.add( vv);
	}

	public void clearValues()
	{
		this.values.clear();
	}

	/**
	 * In a sequence this reads entries.get(0), the bottom of the stack. Otherwise it throws if
	 * values is empty.
	 */
	public String firstValue()
	{
		if( this.currentIndex >= 0)
			return( this.entries.get(0).toString() );
		else
			return( this.values.get( 0));
	}

	public boolean hasKeyNames()
	{
		return( this.keyNames != null);
	}

	public ArrayList<String> getKeyNames()
	{
		return( this.keyNames);
	}

	public ArrayList<String> getKeyValues()
	{
		return( this.keyValues);
	}

	public void addKeyValue( String kn, String kv) throws SqlException
	{
		// The lists are created lazily, so hasKeyNames becomes true on the first call even when
		// the pair is not recorded below.
		if( this.keyNames==null)
			this.keyNames = new ArrayList<String>();
		if( this.keyValues==null)
			this.keyValues = new ArrayList<String>();
		if( this.currentIndex >= 0)
		{
			this.entries.get( this.currentIndex).setAttribute( kn, kv);
            if( this.updateCount == 1)
            {
                this.keyNames.add( kn);
                this.keyValues.add( kv);
            }
		}
		else
		{
            this.keyNames.add( kn);
            this.keyValues.add( kv);
		}
	}

	public void clearKeys()
	{
		if( this.keyNames != null)
			this.keyNames.clear();
		if( this.keyValues != null)
			this.keyValues.clear();
		// The lists are set to null after clearing, so hasKeyNames reports false until the next
		// addKeyValue.
		this.keyNames = null;
		this.keyValues = null;
	}

	public ElementNode getParent()
	{
		return( this.parent);
	}

	public void setParent( ElementNode parent)
	{
		this.parent = parent;
	}

	public boolean hasChildren()
	{
		return( this.children != null);
	}

	public java.util.Vector<ElementNode> getChildren()
	{
		return( this.children);
	}

	public void addChild( ElementNode child)
	{
		if( this.children == null)
		{
            this.children = new java.util.Vector<ElementNode>();
			this.childIndex = new Hashtable<String, Integer>();
		}
		this.children.add( child);
		// Stores 0 for every name, so the index records only which names exist; a second child
		// with the same name still leaves one entry.
		this.childIndex.put( child.getName(), 0);
	}

	public boolean hasChild( String name)
	{
		if( this.childIndex == null)
			return( false);
		
		return( this.childIndex.containsKey( name));
	}

	public boolean isInSequence()
	{
		return( this.currentIndex >= 0);
	}

	public void pushEntry( String name, boolean appendable)
	{
		if( this.entries == null)
            this.entries = new java.util.Vector<TreeBuilder>();
		this.entries.add( new TreeBuilder(name, appendable));
		this.currentIndex++;
		this.updateCount = 0;
	}

	public void popEntry() throws SqlException
	{
		// Returns quietly before the first pushEntry. Once entries exists, a call with no open
		// entry makes get(-1) throw.
		if( this.entries == null)
			return;

		TreeBuilder entry = this.entries.get( this.currentIndex);
		entry.clear();
		this.entries.remove( this.currentIndex);
		this.currentIndex--;
	}

	public void appendToEntry( String value) throws SqlException
	{
		TreeBuilder entry = this.entries.get( this.currentIndex);
		entry.push( value);
        this.updateCount++;
	}

	public void endEntry() throws SqlException
	{
		TreeBuilder entry = this.entries.get( this.currentIndex);
        entry.pop();
	}

	public void reset() throws SqlException
	{
		this.name			= "";
		this.value			= "";
		this.values.clear();
		if( this.entries != null)
			this.entries.clear();
		this.entries		= null;
		this.currentIndex	= -1;
		this.parent			= null;

		// Children are reset recursively and then dropped together with the name index. keyNames,
		// keyValues and updateCount are left unchanged.
		if( this.children != null)
		{
			this.childIndex.clear();
			this.childIndex = null;

			for( ElementNode child: this.children)
				child.reset();
			this.children = null;
		}
	}
}
