/*
 * Ordered list of items that serves as its own Comparator, so sort uses the subclass's compare.
 * Name lookups go through an index that is built lazily from getKeyValue, maps each key,
 * upper-cased, to its position, and is therefore case-insensitive. Every change to the list clears
 * that index so the next lookup rebuilds it. Filtering narrows the list by a match kind such as
 * EQUALS or LIKE, testing either the item's key or a named value from getValue. Subclasses must
 * supply compare and getKeyValue; getValue returns null unless overridden.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public abstract class ColumnCollection<T> implements Comparator<T>
{
    /**
     * Match kinds read by matches and the filter methods; an unlisted kind matches nothing.
     */
    public static final int ANY = 0;
    public static final int EQUALS = 1;
    public static final int CONTAINS = 2;
    public static final int STARTS_WITH = 3;
    public static final int ENDS_WITH = 4;
    public static final int LIKE = 5;
    public static final int NOT_EQUALS = 6;
    public static final int SORT_ASCENDING = 1001;
    public static final int SORT_DESCENDING = 1002;

    protected List<T> items = new ArrayList<T>();
    /**
     * Maps each upper-cased key to its position; null means stale, and each mutation resets it so
     * buildIndex rebuilds it on the next lookup.
     */
    private Hashtable<String, Integer> indexByName;

    protected ColumnCollection( T item[] )
    {
        // Elements are added in array order, nulls included; a null array throws
        // NullPointerException.
        for (T t : item) {
            items.add(t);
        }
    }

    protected ColumnCollection( T item )
    {
        items.add( item );
    }

    public int size()
    {
        return items.size();
    }

    public void sort() throws SqlException
    {
        // Sorts with this object's compare, then drops the index because positions have moved.
        Collections.sort( items, this );
        invalidateIndex();
    }

    public void filter( List<QualifiedName2> names )
    {
        // A null or empty list leaves items untouched; otherwise an item survives only if it
        // matches every name, with each name's escape passed where matches expects a value name.
        if( names != null && names.size() > 0 )
        {
            List<T> filteredItems = new ArrayList<T>();
            for (T item : items) {
                T t = item;
                boolean matched = true;
                for( QualifiedName2 name : names )
                {
                    if( !matches( t, name.kind, name.value, name.escape ) )
                    {
                        matched = false;
                        break;
                    }
                }

                if( matched )
                    filteredItems.add( t );
            }
            // The list is replaced and the index cleared only when at least one item was removed.
            if( filteredItems.size() != items.size() )
            {
                items = filteredItems;
                invalidateIndex();
            }
        }
    }

    public void filter( int kind, String value )
    {
        filter( kind, value, null );
    }

    public void filter( int kind, String value, String name )
    {
        // A null value is matched as the empty string.
        if( value == null )
            value = "";

        List<T> filteredItems = new ArrayList<T>();
        for (T item : items) {
            T t = item;
            if (matches(t, kind, value, name)) {
                filteredItems.add(t);
            }
        }
        if( filteredItems.size() != items.size() )
        {
            items = filteredItems;
            invalidateIndex();
        }
    }

    @Override
    public abstract int compare( T lc, T rc );

    public void appendAll( ColumnCollection<T> cols ) throws SqlException
    {
        appendMatching( cols, null );
    }

    public void appendMatching( ColumnCollection<T> cols, String name ) throws SqlException
    {
        // With a name, only that item is appended, and only if present, because containsName is
        // checked first and a missing name adds nothing instead of throwing. Without a name every
        // item is appended, duplicates included.
        if( name != null )
        {
            if( cols.containsName( name ) )
            {
                items.add( cols.getByName( name ) );
                indexByName = null;
            }
        } else
        {
            items.addAll( cols.items );
            indexByName = null;
        }
    }

    public void addAll( T cols[] ) throws SqlException
    {
        if( cols != null && cols.length > 0 )
        {
            for (T col : cols) {
                items.add(col);
            }
        }
        // The index is cleared even when nothing was added.
        indexByName = null;
    }

    public void addItem( ColumnCollection<T> cols, int col ) throws SqlException
    {
        items.add( cols.get( col ) );
        indexByName = null;
    }

    public void add( T col )
    {
        items.add( col );
        invalidateIndex();
    }

    public void remove( T col )
    {
        items.remove( col );
        invalidateIndex();
    }

    public String getExtraInfo( int col, String name ) throws SqlException
    {
        // Every ExtraInfo lookup throws on this class.
        throw ExceptionFactory.create( "ColumnCollection",
                "ExtraInfo is not implemented on ColumnCollection", new Object[0] );
    }

    public String getExtraInfo( String keyName, String name ) throws SqlException
    {
        throw ExceptionFactory.create( "ColumnCollection",
                "ExtraInfo is not implemented on ColumnCollection", new Object[0] );
    }

    public String[] getExtraInfoArray( int col, String name ) throws SqlException
    {
        throw ExceptionFactory.create( "ColumnCollection",
                "ExtraInfo is not implemented on ColumnCollection", new Object[0] );
    }

    public String[] getExtraInfoArray( String keyName ) throws SqlException
    {
        throw ExceptionFactory.create( "ColumnCollection",
                "ExtraInfo is not implemented on ColumnCollection", new Object[0] );
    }

    public boolean containsName( String name )
    {
        // Any exception from building the index is swallowed and reported as false; a null name
        // becomes an empty key, which buildIndex never stores, so it is never found.
        try
        {
            buildIndex();
            name = name == null ? "" : name.toUpperCase();
            return indexByName.containsKey( name );
        } catch( Exception e )
        {
        }
        return false;
    }

    public void invalidateIndex()
    {
        indexByName = null;
    }

    public int indexOfName( String name ) throws SqlException
    {
        buildIndex();
        String key = name == null ? "" : name.toUpperCase();

        if( indexByName.containsKey( key ) )
            return indexByName.get( key ).intValue();

        // A missing key goes to throwKeyNotFound; -1 is returned only if an override of it returns
        // instead of throwing.
        throwKeyNotFound( name );
        return -1;
    }

    public boolean isEmpty()
    {
        return items == null || items.size() <= 0;
    }

    public T get( int position ) throws SqlException
    {
        // Valid positions run from 0 to size()-1; anything else goes to throwIndexOutOfRange.
        if( position > -1 && position < items.size() )
            return items.get( position );
        throwIndexOutOfRange( position );
        return null;
    }

    public void set( int position, T value ) throws SqlException
    {
        if( position > -1 && position < items.size() )
        {
            items.set( position, value );
            return;
        }
        throwIndexOutOfRange( position );
    }

    public int positionOf( T value )
    {
        // Uses equals on the items and returns -1 when the value is absent.
        return items.indexOf(value);
    }

    List<T> getItems()
    {
        // Returns the live list, so package code that changes it directly also bypasses index
        // clearing.
        return items;
    }

    protected void throwIndexOutOfRange( int idx ) throws SqlException
    {
        throw ExceptionFactory.create( "Collection", "The {0} {1} out of range",
                new Object[] {"index", idx} );
    }

    protected void throwKeyNotFound( String key ) throws SqlException
    {
        throw ExceptionFactory.create( "Collection", "The key [{0}] does not exist.",
                new Object[] {key} );
    }

    protected abstract String getKeyValue( T value );

    protected String getValue( T value, String name )
    {
        // Returning null makes a named EQUALS test fail and a named NOT_EQUALS test pass unless a
        // subclass overrides this.
        return null;
    }

    protected T getByName( String nm ) throws SqlException
    {
        buildIndex();

        String key = (nm == null ? "" : nm.toUpperCase());
        if( indexByName.containsKey( key ) )
        {
            int idx = indexByName.get( key ).intValue();
            return items.get( idx );
        }

        throwKeyNotFound( nm );
        return null;
    }

    protected int compareStrings( String s1, String s2 )
    {
        // Case-insensitive. With nulls it returns 0 when both are null or only s2 is null, and -1
        // when only s1 is null; for example ("b", null) gives 0 but (null, "b") gives -1.
        String lcs1 = s1 == null ? null : s1.toLowerCase();
        String lcs2 = s2 == null ? null : s2.toLowerCase();
        if( lcs1 != null )
            return lcs2 == null ? 0 : lcs1.compareTo( lcs2 );

        return lcs2 == null ? 0 : -1;
    }

    protected boolean matches( T col, int kind, String value, String name )
    {
        if( ColumnCollection.ANY == kind )
            return true;
        if( ColumnCollection.EQUALS == kind )
        {
            // Tests the key when name is null and getValue otherwise; EQUALS and NOT_EQUALS ignore
            // case, and a null item value never equals.
            String other = name == null ? getKeyValue( col ) : getValue( col, name );
            return other != null && other.equalsIgnoreCase( value );
        } else if( ColumnCollection.CONTAINS == kind )
        {
            String soFar = name == null ? getKeyValue( col ) : getValue( col, name );
            return StringUtils.contains( soFar, value, true );
        } else if( ColumnCollection.STARTS_WITH == kind )
        {
            String soFar = name == null ? getKeyValue( col ) : getValue( col, name );
            return StringUtils.startsWith( soFar, value, true );
        } else if( ColumnCollection.ENDS_WITH == kind )
        {
            String soFar = name == null ? getKeyValue( col ) : getValue( col, name );
            return StringUtils.endsWith( soFar, value, true );
        } else if( ColumnCollection.LIKE == kind )
        {
            String soFar = name == null ? getKeyValue( col ) : getValue( col, name );
            // The argument order flips here: the filter value goes first as the pattern and the
            // item's text second.
            return StringUtils.like( value, soFar );
        } else if( ColumnCollection.NOT_EQUALS == kind )
        {
            String other = name == null ? getKeyValue( col ) : getValue( col, name );
            return other == null || !other.equalsIgnoreCase( value );
        }
        return false;

    }

    private void buildIndex() throws SqlException
    {
        // Built lazily. Items with a null or empty key cannot be found by name. For keys differing
        // only in case the later position wins, e.g. "id" at 0 and "ID" at 1 index as ID to 1.
        if( indexByName == null )
        {
            indexByName = new Hashtable<String, Integer>();
            int ix = -1;
            for( Object element : items )
            {
                T col = (T)element;
                ++ix;
                String key = getKeyValue( col );
                if( !StringUtils.isEmpty( key ) )
                {
                    key = key.toUpperCase();
                    indexByName.put( key, ix );
                }
            }
        }
    }
}
