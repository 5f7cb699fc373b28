package DortaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/** COM_STMT_SEND_LONG_DATA appends its data, piece by piece, to the parameter that it names. */
class PreparedLongDataTest {
	@Test
	void longDataIsAppendedToTheNamedParameter() throws Exception {
		try (Connection sqlite = DriverManager.getConnection("jdbc:sqlite::memory:")) {
			StatementRegistry statements = new StatementRegistry();
			PreparedStatementEntry entry = statements.createHandle(33, "main",
					new StatementWrapper(sqlite.prepareStatement("SELECT ?, ?"), "main", "SELECT ?, ?"));
			ServerLogger log = new ServerLogger() {
				public void log(int level, String category, String message) {
				}

				public void log(int level, String category, String message, byte[] payload) {
				}
			};
			AppendParameterCommand append = new AppendParameterCommand(new ConnectionContext() {
				public String getIdentity() {
					return "1";
				}
			}, log, statements);
			append.execute(longData(entry.id, 1, "ab"));
			append.execute(longData(entry.id, 1, "cd"));
			assertArrayEquals("abcd".getBytes(StandardCharsets.UTF_8), (byte[]) entry.parameterData[1]);
			assertNull(entry.parameterData[0]);
		}
	}

	private static BindPacket longData(long statement, int parameter, String data) throws Exception {
		byte[] d = data.getBytes(StandardCharsets.UTF_8);
		byte[] p = new byte[7 + d.length];
		p[0] = BindPacket.COM_STMT_SEND_LONG_DATA;
		p[1] = (byte) statement;
		p[5] = (byte) parameter;
		System.arraycopy(d, 0, p, 7, d.length);
		return BindPacket.parse(p, StandardCharsets.UTF_8);
	}
}
