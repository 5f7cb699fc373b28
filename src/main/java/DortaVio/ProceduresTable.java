package DortaVio;

import java.util.ArrayList;
import java.util.List;

// Virtual table listing stored procedures, one row per procedure
final class ProceduresTable extends SystemTableBase {
	private final ParamListBuilder paramListBuilder = new ParamListBuilder();

	public ProceduresTable(Relation clause, SchemaCatalog ref, ColumnMeta[] columns) throws Exception {
		super(clause, ref, columns);
	}

	@Override
	public ResultSetWrapper createReader() throws Exception {
		List<PropertyBag> rows = new ArrayList<>();

		// Get filtered schemas
		List<SchemaEntry> schemas = this.catalog.schemas;
		if (this.schemaFilter != null) {
			schemas = new ArrayList<>();
			SchemaEntry db = this.catalog.findSchema(this.schemaFilter);
			if (db != null) {
				schemas.add(db);
			}
		}

		for (SchemaEntry db : schemas) {
			ProcedureMetadata[] procedures = new ProcedureMetadata[0];
			try {
				procedures = db.source.listProcedures(null, null, null);
			}
			catch (Exception ex) {
				if (this.errorHandler != null) {
					this.errorHandler.log(0, this.tableName, StringUtils.describe(ex));
				}
			}

			for (ProcedureMetadata doc : procedures) {
				ProcedureParameter[] parameters = new ProcedureParameter[0];
				try {
					parameters = db.source.getProcedureColumns(null, null, doc.getName());
				}
				catch (Exception ex) {
					if (this.errorHandler != null) {
						this.errorHandler.log(0, this.tableName, StringUtils.describe(ex));
					}
				}

				this.paramListBuilder.setName(doc.getName());
				paramListBuilder.addParameters(parameters);
				rows.add(toRoutineRow(db, doc, this.paramListBuilder));
			}
		}

		return new InMemoryResultSet(this.relation, rows, this.columns);
	}

	private PropertyBag toRoutineRow(SchemaEntry db, ProcedureMetadata procedure, ParamListBuilder paramsBuilder) throws SqlException {
		PropertyBag row = DocumentUtils.newResult();

		row.put("db", db.name);
		row.put("name", procedure.getName());
		row.put("type", "PROCEDURE");
		row.put("specific_name", procedure.getName());
		row.put("language", "SQL");
		row.put("sql_data_access", "READS_SQL_DATA");
		row.put("is_deterministic", "NO");
		row.put("security_type", "DEFINER");
		row.put("param_list", paramsBuilder.build());
		row.put("body", "BEGIN \r\n END");
		row.put("definer", "admin@localhost");
		row.put("created",	DateTimeConverter.format("yyyy-MM-dd HH:mm:ss"));
		row.put("modified", DateTimeConverter.format("yyyy-MM-dd HH:mm:ss"));
		row.put("returns", "");
		row.put("body_utf8", "BEGIN \r\n END");
		row.put("sql_mode", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
		row.put("comment", procedure.getComment());
		row.put("character_set_client", "utf8");
		row.put("collation_connection", "utf8_general_ci");
		row.put("database_collation", "utf8_general_ci");
		return row;
	}
}
