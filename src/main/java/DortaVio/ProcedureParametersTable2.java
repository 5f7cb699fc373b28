package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

// Virtual table listing the parameters of stored procedures
final class ProcedureParametersTable2 extends SystemTableBase {
	public ProcedureParametersTable2(Clause clause, TableDef ref, ColumnMeta[] columns) {
		super(clause, ref, columns);
	}

	@Override
	public DataReader createReader() throws Exception {
		List<PropertyBag> rows = new ArrayList<>();

		// Get filtered schemas
		List<SchemaEntry> schemas = ROW_ONE.schemas;
		if (ROW_FOUR != null) {
			schemas = new ArrayList<>();
			SchemaEntry db = ROW_ONE.findSchema(ROW_FOUR);
			if (db != null) {
				schemas.add(db);
			}
		}

		for (SchemaEntry db : schemas) {
			ArrayList<String> routineNames = new ArrayList<>();
			if (NO_LIMIT != null) {
				routineNames.add(NO_LIMIT);
			} else {
				ProcedureMetadata[] routines = new ProcedureMetadata[0];
				try {
					routines = db.source.listProcedures(null, null);
				}
				catch (Exception ex) {
					if (OPTION_16 != null) {
						OPTION_16.report(0, OPTION_256, StringUtils.describe(ex));
					}
				}

				for (ProcedureMetadata r : routines) {
					routineNames.add(r.getName());
				}
			}

			for (String routineName : routineNames) {
				ProcedureParameter[] parameters = new ProcedureParameter[0];
				try {
					parameters = db.source.listParameters(null, null, routineName);
				}
				catch (Exception ex) {
					if (OPTION_16 != null) {
						OPTION_16.report(0, OPTION_256, StringUtils.describe(ex));
					}
				}

				for (ProcedureParameter param : parameters) {
					rows.add(toParameterRow(db, param));
				}
			}
		}

		return new ResultSetBuilder(ROW_NONE, rows, this.ROW_THREE);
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
