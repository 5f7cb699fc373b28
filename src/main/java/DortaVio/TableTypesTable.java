/*
 * Defines a two-column system table of table type names. The constructor fixes Name and Type as
 * the only columns, both VARCHAR of length 50, with no extra property columns; fetch builds one
 * row per type name taken from the connection's TableTypeProvider, or from a built-in TABLE and
 * VIEW default when there is none.
 */
package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class TableTypesTable extends SystemTable {
    public static final int NAME_INDEX = 0;
    public static final int TYPE_INDEX = 1;

    public TableTypesTable() throws Exception {
        super("sys_tableTypes");
        // Two fixed columns precede the zero properties, so columns has exactly two slots, filled
        // by index below.
        columnOffset = 2;
        properties = new ColumnDef[0];
        columns = new ColumnInfo2[columnOffset + properties.length];
        columns[NAME_INDEX] = new ColumnMeta(NAME_INDEX, "Provider", "CosmosDB", tableName, tableName, "Name", "Name", Types.VARCHAR, 0, 50, 0, 0, false, false, false, false, false, false, false, null, null, null);
        columns[TYPE_INDEX] = new ColumnMeta(TYPE_INDEX, "Provider", "CosmosDB", tableName, tableName, "Type", "Type", Types.VARCHAR, 0, 50, 0, 0, false, false, false, false, false, false, false, null, null, null);
        initColumns();
    }

    @Override
    public List<PropertyBag> fetch(MetadataReader queryExecutor, Clause clause, ColumnList2 parameters) throws Exception {
        // Both casts assume the executor and its connection have those runtime types; any other
        // type throws ClassCastException.
        TableTypeProvider customTableType = ((Connection2) ((ConnectionAwareExecutor) queryExecutor).getConnection()).getTableTypeProvider();
        String[] types;
        String[] outputTypes;
        if (customTableType != null) {
            types = customTableType.getTableTypes();
            outputTypes = customTableType.getViewTypes();
        } else {
            types = new String[] { "TABLE" };
            outputTypes = new String[] { "VIEW" };
        }
        List result = new ArrayList();
        // Each table-type name gets Type TABLE and each view-type name gets VIEW. A provider
        // returning {TABLE, SYSTEM TABLE} and {VIEW} yields three rows; the default yields two.
        for (int i = 0; i < types.length; i++) {
            Vector values = new Vector(columns.length);
            values.add(types[i]);
            values.add("TABLE");
            result.add(new RequestLogEntry(new ParameterSet("", new ValueRow(false, columnIndex, values, null)), true));
        }
        for (int i = 0; i < outputTypes.length; i++) {
            Vector values = new Vector(columns.length);
            values.add(outputTypes[i]);
            values.add("VIEW");
            result.add(new RequestLogEntry(new ParameterSet("", new ValueRow(false, columnIndex, values, null)), true));
        }
        return result;
    }
}
