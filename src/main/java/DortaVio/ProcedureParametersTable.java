/*
 * System table "sys_procedureparameters" with 15 fixed columns that describe procedure parameters;
 * the index constants match the column positions set in the constructor. fetch takes the catalog,
 * schema and procedure filters from the relation and asks the connection for input parameters with
 * details. It keeps those whose name passes the ColumnName filter and turns each into a row of
 * strings wrapped for the caller.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ProcedureParametersTable extends SystemTable
{
  public static final int CATALOG_NAME = 0;
  public static final int SCHEMA_NAME = 1;
  public static final int PROCEDURE_NAME = 2;
  public static final int COLUMN_NAME = 3;
  public static final int DIRECTION = 4;
  public static final int DATA_TYPE = 5;
  public static final int DATA_TYPE_NAME = 6;
  public static final int NUMERIC_PRECISION = 7;
  public static final int LENGTH = 8;
  public static final int NUMERIC_SCALE = 9;
  public static final int IS_NULLABLE = 10;
  public static final int IS_REQUIRED = 11;
  public static final int IS_ARRAY = 12;
  public static final int DESCRIPTION = 13;
  public static final int ORDINAL = 14;

  public ProcedureParametersTable()
    throws Exception
  {
    super("sys_procedureparameters");

    // columnOffset is the count of fixed columns; with no extra properties the column array has
    // exactly 15 slots.
    this.columnOffset = 15;
    this.properties = new ColumnDef[0];
    this.columns = new ColumnInfo2[this.columnOffset + this.properties.length];
    this.columns[0] = createStringColumn(0, "CatalogName", 255);
    this.columns[1] = createStringColumn(1, "SchemaName", 255);
    this.columns[2] = createStringColumn(2, "ProcedureName", 512);
    this.columns[3] = createStringColumn(3, "ColumnName", 512);
    this.columns[4] = createIntColumn(4, "Direction");
    this.columns[5] = createIntColumn(5, "DataType");
    this.columns[6] = createStringColumn(6, "DataTypeName", 32);
    this.columns[7] = createIntColumn(7, "NumericPrecision");
    this.columns[8] = createIntColumn(8, "Length");
    this.columns[9] = createIntColumn(9, "NumbericScale");
    this.columns[10] = createColumn(10, "IsNullable");
    this.columns[11] = createColumn(11, "IsRequired");
    this.columns[12] = createColumn(12, "IsArray");
    this.columns[13] = createStringColumn(13, "Description", 512);
    this.columns[14] = createIntColumn(14, "Ordinal");

    // initColumns runs only after every column slot is filled.
    initColumns();
  }

  @Override
  public List<PropertyBag> fetch( MetadataReader queryExecutor,  Clause relation, ColumnList2 parameterList)
    throws Exception
  {
     // The executor must also be a ConnectionAwareExecutor whose connection is a Connection2, or
     // the casts fail.
     Connection2 connection = (Connection2)((ConnectionAwareExecutor)queryExecutor).getConnection();

     String catalog = resolveSingle(relation, "CatalogName", parameterList);
     String schema = resolveSingle(relation, "SchemaName", parameterList);
     String procedure = resolveSingle(relation, "ProcedureName", parameterList);

     ParseResult columnCriteria = resolveParts(relation, "ColumnName", parameterList);
     ParameterQueryOptions filterInfo = new ParameterQueryOptions();

    // Only input parameters are requested; output and return value parameters are left out.
    filterInfo.includeInput = true;
    filterInfo.includeOutput = false;
    filterInfo.includeReturnValue = false;
    filterInfo.includeDetails = true;

    ProcedureParameter[] parameters = null;
    try {
      parameters = connection.getProcedureParameters(catalog, schema, procedure, filterInfo);
    } catch (Exception ex) {
      // Any failure is rethrown as SqlException with the cause's message and the cause attached.
      throw new SqlException("", StringUtils.getErrorMessage(ex), ex);
    }

    // A null result from the connection gives an empty list instead of an error.
    if (parameters == null) {
      return new ArrayList();
    }

     List records = new ArrayList();

    for (int i = 0; i < parameters.length; i++) {
       ProcedureParameter parameter = parameters[i];
       // setSize makes the slots exist, since Vector.set throws for indexes at or beyond the size
       // and a new Vector has size 0.
       Vector record = new Vector(this.columns.length);
      record.setSize(this.columns.length);

       boolean processed = true;
      // An unescaped value takes priority and is checked with matchesValue. Otherwise a resolved
      // pattern is checked with matchesPattern, and with neither every parameter is kept.
      if (columnCriteria.unescaped != null)
        processed = StringUtils.matchesValue(columnCriteria.unescaped, parameter.getColumnName());
      else if (columnCriteria.resolved != null) {
        processed = StringUtils.matchesPattern(columnCriteria.resolved, parameter.getColumnName());
      }

      if (processed)
      {
        record.set(0, parameter.getCatalogName());
        record.set(1, parameter.getSchemaName());
        record.set(2, parameter.getProcedureName());
        record.set(3, parameter.getColumnName());
        // Numbers and booleans are stored as text, e.g. direction 1 becomes "1" and a nullable
        // flag becomes "true".
        record.set(4, parameter.getDirection() + "");
        record.set(5, parameter.getDataType() + "");
        record.set(6, parameter.getDataTypeName());
        record.set(7, parameter.getNumericPrecision() + "");
        record.set(8, parameter.getLength() + "");
        record.set(9, parameter.getNumericScale() + "");
        record.set(10, parameter.isNullable() + "");
        record.set(11, parameter.isRequired() + "");
        // A missing or unparsable IsArray attribute is stored as "false".
        record.set(12, StringUtils.toBoolean(parameter.getAttribute("IsArray"), false) ? "true" : "false");
        record.set(13, parameter.getDescription());
        record.set(14, parameter.getOrdinal() + "");

        applyValues(record, parameter);

         RowData innerData = new RowData(false, this.columnIndex, record, null);

         String vtGeneratedRowId = "";
         HttpResponseInfo response = new HttpResponseInfo(vtGeneratedRowId, innerData);
        RequestLogEntry row = new RequestLogEntry(response, true);

        records.add(row);
      }
    }

    return records;
  }
}
