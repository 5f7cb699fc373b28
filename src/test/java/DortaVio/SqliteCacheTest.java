package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SQLite cache: rows given to the provider's transfer (as a CACHE statement gives them) create the
 * cache table in a SQLite file, and a second transfer upserts them by key.
 */
class SqliteCacheTest {
	@TempDir
	File dir;

	private static ColumnInfo2[] columns() {
		return new ColumnInfo2[] {
			new ColumnInfo2(0, "", "", "items", "id", Types.INTEGER, 0, 10, 10, 0, false, true, false, false, false, true,
				false, null, null, null),
			new ColumnInfo2(1, "", "", "items", "name", Types.VARCHAR, 0, 50, 50, 0, false, true, false, true, false, false,
				false, null, null, null) };
	}

	private static List<Object[]> rows(Object... values) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < values.length; i += 2) {
			rows.add(new Object[] { values[i], values[i + 1] });
		}
		return rows;
	}

	/** The options of CACHE SELECT: the columns read again, rows written in bulk, the cache table kept. */
	private static TransferOptions options() {
		TransferOptions options = new TransferOptions();
		options.flagsPrimary = 3;
		options.strictMode = true;
		return options;
	}

	@Test
	void createsTableAndUpsertsRows() throws Exception {
		String url = "jdbc:sqlite:" + new File(dir, "cache.db").getPath();
		ConnectionProperties settings = new ConnectionProperties((String) null);
		settings.setProperty("providername", SqliteProvider.DRIVER_CLASS_NAME);
		settings.setProperty("connectionstring", url);

		SqliteProvider cache = new SqliteProvider(settings);
		cache.open();
		try {
			TableRef2 table = new TableRef2("items");
			cache.transfer(new ColumnListResultSet(columns(), rows(1, "one", 2, "two")), table, options());
			cache.transfer(new ColumnListResultSet(columns(), rows(2, "deux", 3, "trois")), table, options());
		} finally {
			cache.close();
		}

		try (Connection conn = DriverManager.getConnection(url);
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT id, name FROM items ORDER BY id")) {
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				sb.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(';');
			}
			assertEquals("1=one;2=deux;3=trois;", sb.toString());
		}
	}

	@Test
	void cdataDriverDialectWritesTheColumnTypes() throws Exception {
		ExpressionFormatter formatter = ExpressionFormatter.forDialect("Sqlite");
		formatter.setTypeDialect(DatabaseDialect.forConnectionString("cdata.jdbc.other.OtherDriver"));
		String sql = formatter.format(new ParsedStatement("CREATE TABLE t (a INT, b BIGINT, c DOUBLE, d TIMESTAMP, e BLOB, f VARCHAR(20), g TEXT, h SMALLINT)").getStatement());
		assertEquals("CREATE TABLE t([a] INTEGER, [b] BIGINT, [c] DOUBLE, [d] TIMESTAMP, [e] BINARY, [f] VARCHAR(20), [g] VARCHAR, [h] SMALLINT)", sql);
	}
}
