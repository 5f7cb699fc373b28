package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

// Virtual table listing the parameters of stored procedures
final class ProcedureParametersTable2 extends SystemTableBase {
	public ProcedureParametersTable2(Relation clause, SchemaCatalog ref, ColumnMeta[] columns) {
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
			ArrayList<String> routineNames = new ArrayList<>();
			if (this.filter != null) {
				routineNames.add(this.filter);
			} else {
				ProcedureMetadata[] routines = new ProcedureMetadata[0];
				try {
					routines = db.source.listProcedures(null, null, null);
				}
				catch (Exception ex) {
					if (this.errorHandler != null) {
						this.errorHandler.log(0, this.tableName, StringUtils.describe(ex));
					}
				}

				for (ProcedureMetadata r : routines) {
					routineNames.add(r.getName());
				}
			}

			for (String routineName : routineNames) {
				ProcedureParameter[] parameters = new ProcedureParameter[0];
				try {
					parameters = db.source.getProcedureColumns(null, null, routineName);
				}
				catch (Exception ex) {
					if (this.errorHandler != null) {
						this.errorHandler.log(0, this.tableName, StringUtils.describe(ex));
					}
				}

				for (ProcedureParameter param : parameters) {
					rows.add(toParameterRow(db, param));
				}
			}
		}

		return new InMemoryResultSet(this.relation, rows, this.columns);
	}

	private PropertyBag toParameterRow(SchemaEntry db, ProcedureParameter param) throws SqlException {
		PropertyBag row = DocumentUtils.newResult();

		row.put("SPECIFIC_CATALOG", "def");
		row.put("SPECIFIC_SCHEMA", db.name);
		row.put("SPECIFIC_NAME", param.getRoutineName());

		row.put("ORDINAL_POSITION", param.getOrdinal() + "");
		if (1 == param.getMode()) { row.put("PARAMETER_MODE", "IN"); }
		else if (4 == param.getMode()) { row.put("PARAMETER_MODE", "OUT"); }
		else if (2 == param.getMode()) { row.put("PARAMETER_MODE", "INOUT"); }

		row.put("PARAMETER_NAME", param.getParamName());
		row.put("DATA_TYPE", param.getDataTypeName());
		if (param.getSqlType() == Types.VARCHAR) {
			row.put("CHARACTER_MAXIMUM_LENGTH", param.getLength() + "");
			row.put("CHARACTER_OCTET_LENGTH", param.getLength() * 3 + "");

			row.put("CHARACTER_SET_NAME", "utf8");

			row.put("COLLATION_NAME", "utf8");
		} else {
			row.put("NUMERIC_PRECISION", param.getPrecision() + "");
			row.put("NUMERIC_SCALE", param.getScale() + "");
		}
		row.put("DTD_IDENTIFIER", TypeNames.build(param.getSqlType(), param.getLength(), true));

		// Only procedures are listed here
		row.put("ROUTINE_TYPE", "PROCEDURE");
		return row;
	}
}
