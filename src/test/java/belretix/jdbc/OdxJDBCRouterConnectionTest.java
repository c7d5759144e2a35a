/*
 * Tests router URLs, which name an XML config in place of a database file. The @BeforeEach method
 * creates three database files, each holding a one-row table w that names its server, and config
 * writes router.xml listing those servers, two conditions on connection properties, the given
 * rules, global server and pooling switch. Each test connects through the router and reads w to
 * learn which server it reached.
 */
package belretix.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OdxJDBCRouterConnectionTest
{
	@TempDir
	Path dir;

	@BeforeEach
	void servers() throws Exception
	{
		Class.forName("belretix.jdbc.OdxJDBCDriver");
		server("sales", "CREATE TABLE w AS SELECT 'sales' AS who");
		server("archive", "CREATE TABLE w AS SELECT 'archive' AS who");
		server("other", "CREATE TABLE w AS SELECT 'other' AS who");
	}

	void server(String name, String sql) throws SQLException
	{
		try (Connection conn = DriverManager.getConnection("jdbc:belretix:" + dir.resolve(name + ".db"))) {
			conn.createStatement().execute(sql);
		}
	}

	/**
	 * The XML sits in the OdxJDBCIR namespace with values in attributes, as the binding classes
	 * expect; each condition tests one connection property against a value.
	 */
	String config(String rules, String global, String pooling) throws Exception
	{
		Path file = dir.resolve("router.xml");
		Files.writeString(file, "<config xmlns=\"OdxJDBCIR\"><servers>"
			+ "<server name=\"sales\" logon=\"" + dir.resolve("sales.db") + "\"/>"
			+ "<server name=\"archive\" logon=\"" + dir.resolve("archive.db") + "\"/>"
			+ "<server name=\"other\" logon=\"" + dir.resolve("other.db") + "\"/></servers>"
			+ "<conditions><condition name=\"isBob\" property=\"user\" value=\"bob\"/>"
			+ "<condition name=\"isEast\" property=\"region\" value=\"east\"/></conditions>"
			+ "<rules>" + rules + "</rules><global server=\"" + global + "\"/>"
			+ "<connectionPooling>" + pooling + "</connectionPooling></config>");
		return "jdbc:belretix:router:" + file;
	}

	/**
	 * Takes alternating keys and values, so props("user", "bob") sets user to bob.
	 */
	static Properties props(String... pairs)
	{
		Properties info = new Properties();
		for (int i = 0; i < pairs.length; i += 2)
			info.setProperty(pairs[i], pairs[i + 1]);
		return info;
	}

	static String who(String url, Properties info) throws SQLException
	{
		try (Connection conn = DriverManager.getConnection(url, info)) {
			return OdxJDBCDriverTest.first(conn, "SELECT who FROM w");
		}
	}

	@Test
	void connectsToTheServerTheRulesPick() throws Exception
	{
		String url = config("<rule condition=\"isBob\" server=\"sales\"/>", "archive", "off");
		// bob meets isBob and reaches sales; eve, or no properties at all, falls through to the
		// global server.
		assertEquals("sales", who(url, props("user", "bob")));
		assertEquals("archive", who(url, props("user", "eve")));
		assertEquals("archive", who(url, null));
	}

	@Test
	void ruleChoice() throws Exception
	{
		String rules = "<rule condition=\"isEast\" server=\"other\"/><rule condition=\"isBob\" server=\"sales\"/>"
			+ "<rule condition=\"undefined\" server=\"sales\"/>";
		String url = config(rules, "archive", "off");
		// Rules are tried in order: with region east the first rule wins though bob also meets
		// isBob; with region west only isBob holds, giving sales.
		assertEquals("other", who(url, props("user", "bob", "region", "east")));
		assertEquals("sales", who(url, props("user", "bob", "region", "west")));
		// A global server missing from the servers list gives 11112, a config file that does not
		// exist 11110, and a config outside the schema 11111.
		assertEquals(11112, assertThrows(SQLException.class,
			() -> who(config("", "nowhere", "off"), null)).getErrorCode());
		assertEquals(11110, assertThrows(SQLException.class,
			() -> DriverManager.getConnection("jdbc:belretix:router:" + dir.resolve("none.xml"))).getErrorCode());
		Files.writeString(dir.resolve("bad.xml"), "<config><servers/></config>");
		assertEquals(11111, assertThrows(SQLException.class,
			() -> DriverManager.getConnection("jdbc:belretix:router:" + dir.resolve("bad.xml"))).getErrorCode());
	}

	@Test
	void poolingKeepsTheSessionUntilClosed() throws Exception
	{
		// With pooling on, closing keeps the server session, so the temp table survives into the
		// next connect and counts 0 rows; closeConnectionPooling ends that session and the table
		// is gone.
		String pooled = config("", "sales", "on");
		try (Connection conn = DriverManager.getConnection(pooled)) {
			conn.createStatement().execute("CREATE TEMP TABLE kept (x)");
		}
		assertEquals("0", count(pooled));
		OdxJDBCDriver.closeConnectionPooling();
		assertThrows(SQLException.class, () -> count(pooled));

		String unpooled = config("", "sales", "off");
		try (Connection conn = DriverManager.getConnection(unpooled)) {
			conn.createStatement().execute("CREATE TEMP TABLE kept (x)");
		}
		// With pooling off, close ends the session and takes the temp table with it.
		assertThrows(SQLException.class, () -> count(unpooled));
	}

	/**
	 * Throws SQLException when temp.kept is absent, which is how the tests tell a lost session.
	 */
	static String count(String url) throws SQLException
	{
		try (Connection conn = DriverManager.getConnection(url)) {
			return OdxJDBCDriverTest.first(conn, "SELECT count(*) FROM temp.kept");
		}
	}
}
