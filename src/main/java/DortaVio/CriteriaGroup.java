/*
 * A NodeList of members that also acts as one StatusFlags and RowSet, carrying a name, an optional
 * condition, an ignoreOrder flag and per-member weight and boost arrays. prepare pads both arrays
 * to the member count and then prepares each member. compareRows needs that padding because it
 * indexes the arrays by member position. Member-wide questions, such as containsValue, isComplete,
 * isNull and getAllConditions, are answered by walking the members; isIndexed, isRequired and
 * isNullable delegate to the condition. Ordered and unordered copies are built through create.
 */
package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CriteriaGroup extends NodeList implements StatusFlags,
		RowSet
{
	/**
	 * The argument order differs from the constructor's: ignoreOrder comes first here.
	 */
	public static CriteriaGroupImpl create( boolean ignoreOrder, String name,
			Condition condition, int[] weights, int[] boosts )
	{
		return new CriteriaGroupImpl( ignoreOrder, name, condition, weights,
				boosts );
	}

	private static int nextId = 0;

	protected CriteriaGroup( String name, Condition condition, boolean ignoreOrder,
			int[] weights, int[] boosts )
	{
		// Each construction takes the current counter value and then increments it, so the first
		// group gets id 0.
		super( nextId++ );
		this.condition = condition;
		this.ignoreOrder = ignoreOrder;
		this.name = name;
		this.weights = weights;
		this.boosts = boosts;
	}
	
	protected CriteriaGroup( String name, Condition condition )
	{
		this( name, condition, false, null, null );
	}

	protected CriteriaGroup( String name, Condition condition, boolean ignoreOrder )
	{
		this( name, condition, ignoreOrder, null, null );
	}

	// Weight arrays must hold one weight per group member. A missing or too short
	// array is copied into a new array of matching length whose remaining
	// entries are padded with 1s; a long enough array is returned as is.
	private int[] fitWeights( int[] weights )
	{
		// For size() 4, {3, 2} becomes {3, 2, 1, 1} and null becomes {1, 1, 1, 1}; an array longer
		// than size() is kept unchanged.
		if( weights != null && weights.length >= size() )
			return weights;

		// Supplied weight array is too short
		int[] w = new int[ size() ];

		// transfer the weights
		int i = 0;
		if( weights != null )
			for( ; i < weights.length; ++i )
				w[ i ] = weights[ i ];

		// ...and fill the rest of the array with 1s
		for( ; i < w.length; ++i )
			w[ i ] = 1;

		return w;
	}

	protected boolean isIgnoreOrder()
	{
		return ignoreOrder;
	}

	protected int[] getWeights()
	{
		return weights;
	}

	protected int[] getBoosts()
	{
		return boosts;
	}

	@Override
	public void accept( Object val )
	{

	}

	@Override
	public boolean containsValue( Object value )
	{
		if( value == null )
			return false;

		// True as soon as any member's flags contain the value; a null value is never contained.
		Iterator<StatusFlags> it = getFlags().iterator();
		while( it.hasNext() )
		{
			StatusFlags flags = it.next();
			if( flags.containsValue( value ) )
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean containsAny( List<Object> values )
	{
		// A null or empty list yields false.
		if( values == null )
			return false;

		for( Object next : values )
		{
			if( containsValue( next ) )
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public Condition getCondition()
	{
		return condition;
	}

	@Override
	public void replace( StatusFlags original, StatusFlags updated )
	{
		// A null original appends updated; otherwise the member identical (==) to original is
		// swapped for updated at the same position, and if none matches the group is unchanged.
		if( original == null )
		{
			add( updated );
		} else
		{
			int pos = 0;
			Iterator<JsonKey> it = iterator();
			while( it.hasNext() )
			{
				final JsonKey next = it.next();
				if( next == original )
				{
					remove( original );
					add( pos, updated );
					return;
				}
				pos++;
			}
		}
	}

	@Override
	public boolean isComplete()
	{
		Iterator<JsonKey> it = iterator();
		while( it.hasNext() )
		{
			final JsonKey next = it.next();
			// Every member must also be a Condition or the cast fails; an empty group counts as
			// complete.
			if( !((Condition)next).isComplete() )
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isAggregate()
	{
		return false;
	}

	@Override
	public boolean isDelimited()
	{
		return false;
	}

	@Override
	public boolean isFilterable()
	{
		return false;
	}

	@Override
	public boolean isSortable()
	{
		return false;
	}

	@Override
	public boolean isIndexed()
	{
		// These three delegate to the condition and return false when there is none.
		return getCondition() != null && getCondition().isIndexed();
	}

	@Override
	public boolean isRequired()
	{
		return getCondition() != null && getCondition().isRequired();
	}

	@Override
	public boolean isNullable()
	{
		return getCondition() != null && getCondition().isNullable();
	}

	@Override
	public void visit( Visitor v )
	{

	}

	@Override
	public void prepare( PushdownContext context ) throws Exception
	{
		// if the current weight array does not fit the number of items the group
		// holds then pad it to fit
		weights = fitWeights( weights );
		boosts = fitWeights( boosts );

		// Members are prepared in order, after both arrays are padded.
		Iterator<JsonKey> it = iterator();
		while( it.hasNext() )
		{
			final JsonKey next = it.next();
			((StatusFlags)next).prepare( context );
		}
	}

	@Override
	public JsonKey copyOrdered( CellRow keyList ) throws Exception
	{
		// The copy keeps ignoreOrder and name, has no condition, shares the same weight and boost
		// arrays, and holds an ordered copy of each member.
		RowSet cg = CriteriaGroup.create( ignoreOrder, name, null, weights, boosts );
		Iterator<JsonKey> it = iterator();
		while( it.hasNext() )
		{
			final StatusFlags next = (StatusFlags)it.next();
			cg.addItem( next.copyOrdered( keyList ) );
		}
		return (JsonKey)cg;
	}

	@Override
	public JsonKey copyAsIs( CellRow keyList ) throws Exception
	{
		// Returns this group itself, not a copy.
		return this;
	}

	public JsonKey copyUnordered( CellRow keyList ) throws Exception
	{
		// Always sets ignoreOrder to false and copies each member with copyAsIs.
		RowSet cg = CriteriaGroup.create( false, name, null, weights, boosts );
		Iterator<JsonKey> it = iterator();
		while( it.hasNext() )
		{
			final StatusFlags next = (StatusFlags)it.next();
			cg.addItem( next.copyAsIs( keyList ) );
		}
		return (JsonKey)cg;
	}

	@Override
	public void onPrepared( Object source )
	{

	}

	@Override
	public void onCleared( Object source )
	{

	}

	@Override
	public boolean isNull()
	{
		// True only when every member is null, so an empty group also counts as null.
		Iterator<JsonKey> it = iterator();
		while( it.hasNext() )
		{
			final JsonKey next = it.next();
			if( !next.isNull() )
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public int compareItem( JsonKey other )
	{
		// A null other returns Integer.MAX_VALUE, ranking this item above it; otherwise the
		// difference of hash codes decides.
		return other == null ? Integer.MAX_VALUE : hashCode() - other.hashCode();
	}

	@Override
	public int compareRows( RowSet other )
	{
		if( other == null )
			return Integer.MAX_VALUE;
		else if( this == other )
			return 0;

		// The first nonzero member comparison is multiplied by that member's weight, and also by
		// its boost when either side is null; comp 3, weight 2, boost 5 with one null side gives
		// 30. Both arrays must cover size() entries, as prepare ensures, and other must have at
		// least as many items.
		for( int i = 0; i < size(); ++i )
		{
			JsonKey myItem = get( i );
			JsonKey otherItem = other.getItem( i );
			int comp = myItem.compareItem( otherItem );

			if( comp != 0 )
			{
				int cmp = comp * weights[ i ];
				if( otherItem.isNull() || myItem.isNull() )
					cmp *= boosts[ i ];
				return cmp;
			}
		}
		// When all members compare equal the result is 0 if order is ignored, otherwise the
		// row-count difference.
		return ( ignoreOrder ? 0 : getRowCount() - other.getRowCount() );
	}

	@Override
	public int getType()
	{
		return DataValue.DataType.INTEGER.ordinal();
	}

	@Override
	public int getPriority()
	{
		return -99;
	}

	private boolean ignoreOrder;
	private Condition condition;
	private String name;
	private int weights[];
	private int boosts[];

	@Override
	public List<StatusFlags> getFlags()
	{
		// A new list on each call, so changing it leaves the group alone; each member is cast to
		// StatusFlags.
		ArrayList<StatusFlags> list = new ArrayList<StatusFlags>();
		Iterator<JsonKey> it = iterator();
		while( it.hasNext() )
		{
			final JsonKey next = it.next();
			list.add( (StatusFlags)next );
		}
		return list;
	}

	@Override
	public String getDescription()
	{
		return null;
	}

	@Override
	public String getCaption()
	{
		return null;
	}

	/**
	 * Stays -1 until setRank is called.
	 */
	private int rank = -1;

	@Override
	public int getRank()
	{
		return rank;
	}

	@Override
	public void setRank( int rank )
	{
		this.rank = rank;
	}

	@Override
	public void setDepth( int depth )
	{

	}

	@Override
	public int getMaxSize()
	{
		return Integer.MAX_VALUE;
	}

	@Override
	public ColumnInfo2 getColumn( int position, int rowCount )
	{
		// An index outside 0 to size()-1 yields metadata for the group itself, named by getName
		// and captioned "" because getCaption returns null here.
		if( rowCount < 0 || rowCount >= size() )
		{
			String caption = getCaption();
			if( caption == null )
			{
				caption = "";
			}
			return new ColumnMeta( position, "", "", caption, caption, getName(),
					getDescription(), Types.JAVA_OBJECT, 0, size(), 0, 0,
					false, false, false, true, true, false, false, null, null, null );
		}

		// a valid member index yields the column metadata of that member
		return ((StatusFlags)get( rowCount ) ).getColumn( position, 0 );
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public Condition[] getAllConditions()
	{
		// Flattens each child's conditions in member order; count ends equal to the list size, so
		// the array is filled exactly.
		List<Condition> conList = new ArrayList<Condition>();
		List<StatusFlags> children = getFlags();
		int count = 0;
		Iterator<StatusFlags> it = children.iterator();
		while( it.hasNext() )
		{
			final StatusFlags child = it.next();
			Condition[] cs = child.getAllConditions();
			for( Condition c : cs )
			{
				conList.add( c );
			}
			count += cs.length;
		}
		return conList.toArray( new Condition[ count ] );
	}

	@Override
	public boolean matches( Condition other ) throws Exception
	{
		// Names must be equal first, and ConditionMatcher then decides.
		if( !StringUtils.equals( getName(), other.getName() ) )
			return false;

		return ConditionMatcher.match( this, other );
	}

	@Override
	public boolean isReadOnly()
	{
		return false;
	}

	@Override
	public boolean isValid()
	{
		return false;
	}

	@Override
	public void visitItem( JsonKey rowItem )
	{

	}

	@Override
	public JsonKey getOwner()
	{
		return null;
	}
	
	/**
	 * Stored as given; the arrays are padded only when prepare runs next.
	 */
	public void setWeightsAndBoosts( int[] weights, int[] boosts )
	{
		this.weights = weights;
		this.boosts = boosts;
	}

	public void processKpe( Visitor showFields )
	{
		
	}
}
