package DortaVio;

import java.util.List;

/**
 * The parameters of stored procedures, by position and by name (the parameters of a call, or the rows of
 * the procedure parameter metadata).
 */
public class ColumnSet extends ColumnCollection<ProcedureParameter> {

	public ColumnSet() {
		super(new ProcedureParameter[0]);
	}

	public ColumnSet(ProcedureParameter[] items) {
		super(items);
	}

	@Override
	protected String getKeyValue(ProcedureParameter value) {
		return value.getName();
	}

	@Override
	protected String getValue(ProcedureParameter value, String name) {
		if (StringUtils.equalsIgnoreCase("CatalogName", name)) {
			return value.getCatalog();
		} else if (StringUtils.equalsIgnoreCase("SchemaName", name)) {
			return value.getSchema();
		} else if (StringUtils.equalsIgnoreCase("ProcedureName", name)) {
			return value.getProcedureName();
		} else if (StringUtils.equalsIgnoreCase("ColumnName", name) || StringUtils.equalsIgnoreCase("ParameterName", name)) {
			return value.getName();
		} else if (StringUtils.equalsIgnoreCase("Direction", name)) {
			return String.valueOf(value.getMode());
		}
		return null;
	}

	/** Orders the parameters by their ordinal. */
	@Override
	public int compare(ProcedureParameter lc, ProcedureParameter rc) {
		if (lc == null || rc == null) {
			return 0;
		}
		return lc.getOrdinal() < rc.getOrdinal() ? -1 : (lc.getOrdinal() == rc.getOrdinal() ? 0 : 1);
	}

	/** Keeps the parameters that match every filter. */
	public void applyFilters(List<QualifiedName2> filters) {
		filter(filters);
	}

	public ProcedureParameter[] toArray() {
		return items.toArray(new ProcedureParameter[items.size()]);
	}

	public List<ProcedureParameter> getColumns() {
		return items;
	}

	public int getColumnCount() {
		return size();
	}

	/** The position of the parameter with the given name (ignoring case), or -1. */
	public int indexOf(String name) {
		for (int i = 0; i < items.size(); i++) {
			if (StringUtils.equalsIgnoreCase(items.get(i).getName(), name)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfColumn(String name) {
		return indexOf(name);
	}

	public String getName(int index) throws SqlException {
		return get(index).getName();
	}

	public String getColumnName(int index) throws SqlException {
		return get(index).getName();
	}

	public String getCatalog(int index) throws SqlException {
		return get(index).getCatalog();
	}

	public String getSchema(int index) throws SqlException {
		return get(index).getSchema();
	}

	/** The name of the procedure of the parameter. */
	public String getTable(int index) throws SqlException {
		return get(index).getProcedureName();
	}

	public int getDataType(int index) throws SqlException {
		return get(index).getDataType();
	}

	public int getType(int index) throws SqlException {
		return get(index).getDataType();
	}

	public String getTypeName(int index) throws SqlException {
		return get(index).getDataTypeName();
	}

	/** The kind of the parameter (its column type). */
	public int getKind(int index) throws SqlException {
		return get(index).getColumnType();
	}

	/** The direction: 1 in, 2 in/out, 4 out. */
	public int getMode(int index) throws SqlException {
		return get(index).getMode();
	}

	/** The size of the parameter. */
	public int getPosition(int index) throws SqlException {
		return get(index).getLength();
	}

	public int getPrecision(int index) throws SqlException {
		return get(index).getPrecision();
	}

	public int getScale(int index) throws SqlException {
		return get(index).getScale();
	}

	public boolean isNullable(int index) throws SqlException {
		return get(index).isNullable();
	}

	public String getProperty(int index, String name) throws SqlException {
		return get(index).getAttribute(name);
	}
}
