/*
 * Turns one flat string array into rows of connection properties, reading the values row by row
 * into one PropertyBag per row with ignore-case set. propertyNames gives the default column order.
 * The getters read one column from a row found either by position or by its Name value. Rows sort
 * by Category and then by Name, and getKeyValue supplies each row's Name as its lookup key.
 */
package DortaVio;

import java.util.ArrayList;

public class ConnectionPropertyList extends ColumnCollection<PropertyBag>
{
    /**
     * Default column order for the flat values array. Reordering it changes which value lands in
     * which column.
     */
    public static String[] propertyNames = new String[] { "Name", "ShortDescription", "Type", "Values", "Default",
		"Category", "Required", "Value", "IsSessionProperty", "Sensitivity", "PropertyName", "Ordinal", "CatOrdinal", "Hierarchy" };

    public ConnectionPropertyList(String[] values)
    {
        this(values, propertyNames);
    }

    protected ConnectionPropertyList(String[] values, String[] names)
    {
        // Starts from an empty array, then gives items a fresh ArrayList so that populate can add
        // rows to it.
        super(new PropertyBag[0]);
        items = new ArrayList<>();
        populate(values, names);
    }

    public void populate(String[] values, String[] names)
    {
        // Null or empty input leaves the list empty instead of failing.
        if (names == null || values == null || names.length == 0 || values.length == 0)
            return;
        // Rows are counted by integer division, so values short of a full row are ignored. 30
        // values over the 14 default names give 2 rows, and the last 2 values are dropped.
        int nrows = values.length / names.length;
        for (int r = 0; r < nrows; r++) {
            ParameterSet dict = new ParameterSet();
            RequestLogEntry pb = new RequestLogEntry(dict);
            pb.setIgnoreCase(true);
            PropertyBag bag = pb;
            for (int c = 0; c < names.length; c++) {
                try {
                    // Row r, column c sits at index r * names.length + c. A RuntimeException while
                    // setting one field leaves that field unset, and the row keeps filling.
                    bag.setString(names[c], values[r * names.length + c]);
                } catch(RuntimeException e) {
                }
            }
            items.add(bag);
        }
    }

    /**
     * Each int overload finds its row by position. Each String overload finds it by the row's Name
     * value through getByName.
     */
    public String getName(int row) throws SqlException
    {
        return get(row).getString("Name");
    }

    public String getName(String table) throws SqlException
    {
        return getByName(table).getString("Name");
    }

    public String getShortDescription(int row) throws SqlException
    {
        return get(row).getString("ShortDescription");
    }

    public String getShortDescription(String table) throws SqlException
    {
        return getByName(table).getString("ShortDescription");
    }

    public String getType(int row) throws SqlException
    {
        return get(row).getString("Type");
    }

    public String getType(String table) throws SqlException
    {
        return getByName(table).getString("Type");
    }

    public String getValues(int row) throws SqlException
    {
        return get(row).getString("Values");
    }

    public String getValues(String table) throws SqlException
    {
        return getByName(table).getString("Values");
    }

    public String getDefault(int row) throws SqlException
    {
        return get(row).getString("Default");
    }

    public String getDefault(String table) throws SqlException
    {
        return getByName(table).getString("Default");
    }

    public String getCategory(int row) throws SqlException
    {
        return get(row).getString("Category");
    }

    public String getCategory(String table) throws SqlException
    {
        return getByName(table).getString("Category");
    }

    public String getRequired(int row) throws SqlException
    {
        return get(row).getString("Required");
    }

    public String getRequired(String table) throws SqlException
    {
        return getByName(table).getString("Required");
    }

    public String getValue(int row) throws SqlException
    {
        return get(row).getString("Value");
    }

    public String getValue(String table) throws SqlException
    {
        return getByName(table).getString("Value");
    }

    public String getIsSessionProperty(int row) throws SqlException
    {
        return get(row).getString("IsSessionProperty");
    }

    public String getIsSessionProperty(String table) throws SqlException
    {
        return getByName(table).getString("IsSessionProperty");
    }

    public String getPropertyName(int row) throws SqlException
    {
        return get(row).getString("PropertyName");
    }

    public String getPropertyName(String table) throws SqlException
    {
        return getByName(table).getString("PropertyName");
    }

    public String getCatOrdinal(int row) throws SqlException
    {
        return get(row).getString("CatOrdinal");
    }

    public String getCatOrdinal(String table) throws SqlException
    {
        return getByName(table).getString("CatOrdinal");
    }

    // Orders by category, then by name.
    @Override
    public int compare(PropertyBag row1, PropertyBag row2)
    {
        // A null row on either side makes the pair compare equal.
        if (row1 == null || row2 == null)
            return 0;

        String[] names = new String[] { "Category", "Name" };
        int v = 0;

        try
        {
            // Compare each string
            for(int x = 0; x < names.length; x++)
            {
                // Returns at the first column that differs. A RuntimeException, such as one from a
                // missing value, leaves v at 0, so the rows then compare equal.
                v = row1.getString(names[x]).compareTo(row2.getString(names[x]));

                if(v != 0)
                    return v;
            }
        }
        catch(RuntimeException to)
        {
        }
        return v;
    }

    @Override
    protected String getKeyValue(PropertyBag v)
    {
        try {
            // A row whose Name cannot be read gets the empty string as its key.
            return v.getString("Name");
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Override
    protected void throwIndexOutOfRange(int index) throws SqlException
    {
        // Both index errors and name errors raise SqlException, with the bad index or name placed
        // in the message.
        throw new SqlException("SqlException", ExceptionFactory.format("Invalid porperty index [{0}].", Integer.valueOf(index)));
    }

    @Override
    protected void throwKeyNotFound(String key) throws SqlException
    {
        throw new SqlException("SqlException", ExceptionFactory.format("Invalid property name \'{0}\'.", new Object[] { key }));
    }
}
