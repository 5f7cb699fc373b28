/*
 * Maps procedure parameter descriptions to and from rows of a fixed 15-column table. toRow turns a
 * ProcedureParameter into a Vector in the order of columns, and readRow rebuilds one from a result
 * set by column name, with fallback values for each field. The IsRequired flag travels inside the
 * ExtraInfo column: appendAdvancedInfo writes it as an AdvancedInfo element, and readRow reads it
 * back from the ExtraInfo text.
 */
package DortaVio;

import java.sql.Types;
import java.util.List;
import java.util.Vector;

class ProcedureColumnsTable extends MetadataTableBase<ProcedureParameter> { 
   
   /**
    * Each ColumnDef's number matches its position in columns and in the cells toRow adds, so
    * reordering one requires reordering all three.
    */
   public static ColumnDef ordinalColumn = new ColumnDef("Ordinal", 0);
   
   public static ColumnDef idColumn = new ColumnDef("Id", 1);
   
   public static ColumnDef catalogNameColumn = new ColumnDef("CatalogName", 2);

   public static ColumnDef schemaNameColumn = new ColumnDef("SchemaName", 3);
   
   public static ColumnDef procedureNameColumn = new ColumnDef("ProcedureName", 4);

   public static ColumnDef parameterNameColumn = new ColumnDef("ParameterName", 5);
   
   public static ColumnDef paramTypeColumn = new ColumnDef("ParamType", 6);

   public static ColumnDef dataTypeColumn = new ColumnDef("DataType", 7);

   public static ColumnDef columnSizeColumn = new ColumnDef("ColumnSize", 8);
   
   public static ColumnDef precisionColumn = new ColumnDef("Precision", 9);   

   public static ColumnDef scaleColumn = new ColumnDef("Scale", 10);   

   public static ColumnDef isNullableColumn = new ColumnDef("IsNullable", 11);

   public static ColumnDef dataTypeNameColumn = new ColumnDef("DataTypeName", 12);

   public static ColumnDef descriptionColumn = new ColumnDef("Description", 13);

   /**
    * ExtraInfo is the only column with an explicit type and size, a VARCHAR sized 65535, since it
    * holds the serialized extra information.
    */
   public static ColumnDef extraInfoColumn = new ColumnDef("ExtraInfo", 14, Types.VARCHAR, 65535);
   
   public static ColumnDef[] columns = {
      ordinalColumn,
      idColumn,
      catalogNameColumn,
      schemaNameColumn,
      procedureNameColumn,
      parameterNameColumn,
      paramTypeColumn,
      dataTypeColumn,
      columnSizeColumn,
      precisionColumn,
      scaleColumn,
      isNullableColumn,
      dataTypeNameColumn,
      descriptionColumn,
      extraInfoColumn
   };

   public ProcedureColumnsTable() {
   }

   @Override
   public ColumnDef[] getColumns() {
      return columns;
   }

   /**
    * The value must be a ProcedureParameter or the cast fails; the last cell comes from
    * buildExtraInfo rather than a getter.
    */
   @Override
   public Vector toRow(Object value) {
      ProcedureParameter cinfo = (ProcedureParameter) value;
      Vector rc = new Vector();
      
      // Add the cells to the row
      rc.add(cinfo.getOrdinal());
      rc.add(cinfo.getId());
      rc.add(cinfo.getCatalogName());
      rc.add(cinfo.getSchemaName());
      rc.add(cinfo.getProcedureName());
      rc.add(cinfo.getParameterName());
      rc.add(cinfo.getParamType());
      rc.add(cinfo.getDataType());
      rc.add(cinfo.getColumnSize());
      rc.add(cinfo.getPrecision());
      rc.add(cinfo.getScale());
      rc.add(cinfo.isNullable());
      rc.add(cinfo.getDataTypeName());
      rc.add(cinfo.getDescription());
      rc.add(buildExtraInfo(cinfo));

      return rc;
   }
   
   @Override
   public ProcedureParameter readRow(ResultSetWrapper reader) throws Exception
   {
      // Third arguments are the fallback values: ordinal and parameter type 0, VARCHAR data type,
      // size and precision 255, scale 0, nullable true, and null for every string.
      int ordinal = readInt(reader, ordinalColumn.name, 0);
      String id = readString(reader, idColumn.name, null);
      String catalogName = readString(reader, catalogNameColumn.name, null);
      String schemaName = readString(reader, schemaNameColumn.name, null);
      String procName = readString(reader, procedureNameColumn.name, null);
      String parameterName = readString(reader, parameterNameColumn.name, null);
      int paramType = readInt(reader, paramTypeColumn.name, 0);
      int dataType = readInt(reader, dataTypeColumn.name, Types.VARCHAR);
      int columnSize = readInt(reader, columnSizeColumn.name, 255);
      int precision = readInt(reader, precisionColumn.name, 255);
      int scale = readInt(reader, scaleColumn.name, 0);
      boolean isNullable = readBoolean(reader, isNullableColumn.name, true);
      String dataTypeName = readString(reader, dataTypeNameColumn.name, null);
      String description = readString(reader, descriptionColumn.name, null);
      String extraInfo = readString(reader, extraInfoColumn.name, null);
      
      //process the extraInfo
      boolean isRequired = StringUtils.toBoolean(parseExtraInfo(extraInfo).get("IsRequired"), false);
      // IsRequired falls back to false when no IsRequired value is found, and the whole extra text
      // is also parsed into the advanced-info nodes handed to the parameter.
      List advancedInfoNodes = parseAdvancedInfo(extraInfo);

      return new ProcedureParameter(
            ordinal,
            id, 
            catalogName, 
            schemaName, 
            procName, 
            parameterName, 
            paramType, 
            dataType, 
            columnSize, 
            precision, 
            scale, 
            isNullable, 
            isRequired,
            dataTypeName, 
            description, 
            advancedInfoNodes 
            );
   }
   
   @Override
   protected void appendAdvancedInfo(ProcedureParameter info, StringBuilder sb) {
      // A required parameter produces an AdvancedInfo element named IsRequired with text True,
      // otherwise False; IsRequired is the key readRow looks up.
      sb.append("<AdvancedInfo name=\"").append("IsRequired").append("\">");
      sb.append(info.isRequired() ? "True" : "False");
      sb.append("</AdvancedInfo>");
   }

}
