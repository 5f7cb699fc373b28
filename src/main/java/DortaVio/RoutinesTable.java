package DortaVio;

import java.util.ArrayList;
import java.util.List;

final class RoutinesTable extends SystemTableBase {
   private fnaDefinitionWriter definitionWriter = new fnaDefinitionWriter();

   public RoutinesTable(Relation relation, ExecutionContext context, ColumnDefinition2[] columns) throws Exception {
      super(relation, context, columns);
   }

   @Override
   public DataReader createReader() throws Exception {
      ArrayList<ResultRow> rows = new ArrayList<>();
      List<SchemaInfo> SessionSchemas = this.catalog.schemas;
      if (this.schemaFilter != null) {
         SessionSchemas = new ArrayList<>();
         SchemaInfo found = this.catalog.findSchema(this.schemaFilter);
         if (found != null) {
            SessionSchemas.add(found);
         }
      }

      for(SchemaInfo schema : SessionSchemas) {
         ProcedureInfo[] procedures = new ProcedureInfo[0];

         try {
            procedures = schema.metadata.getProcedures(null, null);
         } catch (Exception e) {
            if (this.errorHandler != null) {
               this.errorHandler.report(0, this.tableName, StringUtils.getErrorMessage(e));
            }
         }
         ColumnInfo2[] parameters;
         for(ProcedureInfo procedure : procedures) {
            parameters = new ColumnInfo2[0];
            try {
               parameters = schema.metadata.getProcedureColumns(null, null, procedure.getName());
            } catch (Exception e) {
               if (this.errorHandler != null) {
                  this.errorHandler.report(0, this.tableName, StringUtils.getErrorMessage(e));
               }
            }
            rows.add(this.buildRow(schema, procedure, parameters));
         }
      }
      return new ResultSetBuilder(this.relation, rows, this.columns);
   }

   private ResultRow buildRow(SchemaInfo schema, ProcedureInfo procedure, ColumnInfo2[] parameters) throws SqlException {
      ResultRow row = DocumentUtils.newResult();
      row.set("SPECIFIC_NAME", procedure.getName());
      row.set("ROUTINE_CATALOG", "def");
      row.set("ROUTINE_SCHEMA", schema.name);
      row.set("ROUTINE_NAME", procedure.getName());
      row.set("ROUTINE_TYPE", "PROCEDURE");
      row.set("DATA_TYPE", procedure.getDataType());
      row.set("ROUTINE_BODY", "SQL");
      this.definitionWriter.setName(procedure.getName());
      this.definitionWriter.setParameters(parameters);
      row.set("ROUTINE_DEFINITION", this.definitionWriter.getDefinition());
      row.set("PARAMETER_STYLE", "SQL");
      row.set("IS_DETERMINISTIC", "YES");
      row.set("SQL_DATA_ACCESS", "CONTAINS SQL");
      row.set("SECURITY_TYPE", "INVOKER");
      row.set("SQL_MODE", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
      row.set("ROUTINE_COMMENT", procedure.getRemarks());
      row.set("CHARACTER_SET_CLIENT", "utf8");
      row.set("COLLATION_CONNECTION", "utf8_general_ci");
      row.set("DATABASE_COLLATION", "utf8_general_ci");
      return row;
   }
}
