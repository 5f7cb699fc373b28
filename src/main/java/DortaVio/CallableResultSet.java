package DortaVio;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of a stored procedure of a cache database: the rows of the result set it returns,
 * or else one row of its output parameters (OUT, INOUT and the return value).
 */
public class CallableResultSet extends ColumnListResultSet {
	private final int updateCount;

	public CallableResultSet(CallableStatement statement, ColumnList2 params, AbstractDbAccess owner) throws Exception {
		this(read(statement, params));
		owner.log("Executed the stored procedure.", 5);
	}

	private CallableResultSet(Object[] result) {
		super((ColumnInfo2[]) result[0], castRows(result[1]));
		this.updateCount = (Integer) result[2];
	}

	@SuppressWarnings("unchecked")
	private static List<Object[]> castRows(Object rows) {
		return (List<Object[]>) rows;
	}

	private static Object[] read(CallableStatement statement, ColumnList2 params) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			boolean hasResultSet = statement.execute();
			if (hasResultSet) {
				ResultSet rs = statement.getResultSet();
				ResultSetMetaData meta = rs.getMetaData();
				int count = meta.getColumnCount();
				ColumnInfo2[] columns = new ColumnInfo2[count];
				for (int i = 0; i < count; i++) {
					int type = meta.getColumnType(i + 1);
					int size = meta.getPrecision(i + 1);
					columns[i] = new ColumnInfo2(i + 1, "", "", "", meta.getColumnLabel(i + 1), type, 0, size,
							ColumnPrecision.fromSize(type, size), meta.getScale(i + 1), false, true, false, true, true,
							false, false, null, null, null);
				}
				while (rs.next()) {
					Object[] row = new Object[count];
					for (int i = 0; i < count; i++) {
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
				rs.close();
				return new Object[] { columns, rows, Integer.valueOf(-1) };
			}
			int updateCount = statement.getUpdateCount();
			List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
			List<Object> values = new ArrayList<Object>();
			int index = 0;
			// The return value is bound first, then the other parameters in their order.
			for (int pass = 0; pass < 2 && params != null; pass++) {
				for (int i = 0; i < params.size(); i++) {
					Param p = params.get(i);
					boolean isReturn = "RETURN_VALUE".equals(p.getName()) && (p.getDirection() == 3 || p.getDirection() == 1);
					if ((pass == 0) != isReturn) {
						continue;
					}
					index++;
					if (p.getDirection() == 1 || p.getDirection() == 2 || p.getDirection() == 3) {
						Object value = statement.getObject(index);
						p.setValue(value);
						columns.add(new ColumnInfo2(columns.size() + 1, "", "", "", p.getName(), p.getType(), 0, 0,
								ColumnPrecision.fromSize(p.getType(), 0), 0, false, true, false, true, true, false, false,
								null, null, null));
						values.add(value);
					}
				}
			}
			if (!columns.isEmpty()) {
				rows.add(values.toArray());
			}
			return new Object[] { columns.toArray(new ColumnInfo2[columns.size()]), rows, Integer.valueOf(updateCount) };
		} finally {
			statement.close();
		}
	}

	@Override
	public int getUpdateCount() throws Exception {
		return updateCount;
	}
}
