package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Oracle style NAME=VALUE parameter strings. */
class OracleParamsTest {
	@Test
	void whitespaceSeparatesThePairs() throws Exception {
		OracleParams params = new OracleParams();
		params.parse("HOST=db1 PORT=1521\r\nSID = orcl");
		assertEquals("[HOST, PORT, SID]", params.getNames().toString());
		assertEquals("db1", params.get("HOST").getString());
		assertEquals("1521", params.get("PORT").getString());
		assertEquals("orcl", params.get("SID").getString());
	}
}
