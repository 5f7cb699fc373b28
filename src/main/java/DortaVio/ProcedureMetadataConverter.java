package DortaVio;

import java.sql.Types;
import java.util.Vector;

/**
 * Converts stored procedures to the rows of the cache table sys_sps and back.
 */
class ProcedureMetadataConverter extends MetadataTableBase<ProcedureMetadata> {
	static final ColumnDef[] COLUMNS = {
		new ColumnDef("CatalogName", 0),
		new ColumnDef("SchemaName", 1),
		new ColumnDef("ProcedureName", 2),
		new ColumnDef("ProcedureType", 3),
		new ColumnDef("Description", 4, Types.VARCHAR, 2000),
		new ColumnDef("IsHidden", 5, Types.BOOLEAN, 1)
	};

	@Override
	public ColumnDef[] getColumns() {
		return COLUMNS;
	}

	@Override
	public Vector toRow(Object value) {
		ProcedureMetadata procedure = (ProcedureMetadata) value;
		Vector row = new Vector();
		row.add(procedure.getCatalog());
		row.add(procedure.getSchema());
		row.add(procedure.getName());
		row.add(procedure.getProcedureType());
		row.add(procedure.getDescription());
		row.add(Boolean.valueOf(procedure.isHidden()));
		return row;
	}

	@Override
	public ProcedureMetadata readRow(ResultSetWrapper reader) throws Exception {
		return new ProcedureMetadata(readString(reader, "CatalogName", null), readString(reader, "SchemaName", null),
				readString(reader, "ProcedureName", null), readString(reader, "ProcedureType", null),
				readBoolean(reader, "IsHidden", false), readString(reader, "Description", null), null);
	}
}
