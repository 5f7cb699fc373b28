/*
 * Builds an in-memory result set with one routine row per stored procedure. It covers every schema
 * in the catalog, or only the schema named by schemaFilter. For each procedure it asks the
 * schema's source for its parameters and renders them into ROUTINE_DEFINITION with one shared
 * ParamListBuilder; the other columns hold fixed values. A failure while listing procedures or
 * parameters is logged when an errorHandler is set, and processing continues with an empty array.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;

final class RoutinesTable extends SystemTableBase {
   /**
    * One builder serves every row. buildRow sets its name and parameters right before each build
    * call.
    */
   private ParamListBuilder definitionWriter = new ParamListBuilder();

   public RoutinesTable(Relation relation, SchemaCatalog context, ColumnMeta[] columns) throws Exception {
      super(relation, context, columns);
   }

   @Override
   public ResultSetWrapper createReader() throws Exception {
      ArrayList<ResultRow> rows = new ArrayList<>();
      List<SchemaEntry> SessionSchemas = this.catalog.schemas;
      // A filter that names no known schema leaves the list empty and produces an empty result.
      if (this.schemaFilter != null) {
         SessionSchemas = new ArrayList<>();
         SchemaEntry found = this.catalog.findSchema(this.schemaFilter);
         if (found != null) {
            SessionSchemas.add(found);
         }
      }

      for(SchemaEntry schema : SessionSchemas) {
         ProcedureMetadata[] procedures = new ProcedureMetadata[0];

         // If listing fails, procedures stays an empty array and this schema adds no rows.
         try {
            procedures = schema.source.listProcedures(null, null, null);
         } catch (Exception e) {
            if (this.errorHandler != null) {
               this.errorHandler.log(0, this.tableName, StringUtils.getErrorMessage(e));
            }
         }
         ProcedureParameter[] parameters;
         for(ProcedureMetadata procedure : procedures) {
            parameters = new ProcedureParameter[0];
            // If the parameter lookup fails, the procedure still gets a row, built from an empty
            // parameter list.
            try {
               parameters = schema.source.getProcedureColumns(null, null, procedure.getName());
            } catch (Exception e) {
               if (this.errorHandler != null) {
                  this.errorHandler.log(0, this.tableName, StringUtils.getErrorMessage(e));
               }
            }
            rows.add(this.buildRow(schema, procedure, parameters));
         }
      }
      return new InMemoryResultSet(this.relation, rows, this.columns);
   }

   private ResultRow buildRow(SchemaEntry schema, ProcedureMetadata procedure, ProcedureParameter[] parameters) throws SqlException {
      // Apart from the names, comment and definition, every column is a constant: ROUTINE_TYPE is
      // always PROCEDURE and DATA_TYPE is "".
      ResultRow row = DocumentUtils.newResult();
      row.set("SPECIFIC_NAME", procedure.getName());
      row.set("ROUTINE_CATALOG", "def");
      row.set("ROUTINE_SCHEMA", schema.name);
      row.set("ROUTINE_NAME", procedure.getName());
      row.set("ROUTINE_TYPE", "PROCEDURE");
      row.set("DATA_TYPE", "");
      row.set("ROUTINE_BODY", "SQL");
      this.definitionWriter.setName(procedure.getName());
      this.definitionWriter.addParameters(parameters);
      row.set("ROUTINE_DEFINITION", this.definitionWriter.build());
      row.set("PARAMETER_STYLE", "SQL");
      row.set("IS_DETERMINISTIC", "YES");
      row.set("SQL_DATA_ACCESS", "CONTAINS SQL");
      row.set("SECURITY_TYPE", "INVOKER");
      row.set("SQL_MODE", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
      row.set("ROUTINE_COMMENT", procedure.getComment());
      row.set("CHARACTER_SET_CLIENT", "utf8");
      row.set("COLLATION_CONNECTION", "utf8_general_ci");
      row.set("DATABASE_COLLATION", "utf8_general_ci");
      return row;
   }
}
