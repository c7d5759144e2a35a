/*
 * Tests the driver through plain JDBC calls on DriverManager: URL forms and options, strict
 * against relaxed handling of unsupported features, statement and result-set behavior and the
 * driver's numeric error codes. The @BeforeEach method loads OdxJDBCDriver with Class.forName
 * before any DriverManager call, then builds fruit with apple at 2.5 and pear with a NULL price.
 * The static helpers assertCode and first are also called from the router test in this package.
 */
package belretix.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import belretix.client.OdxCLJTrace;

class OdxJDBCDriverTest
{
	@TempDir
	Path dir;
	String db;

	@BeforeEach
	void fruit() throws Exception
	{
		Class.forName("belretix.jdbc.OdxJDBCDriver");
		db = dir.resolve("shop.db").toString();
		try (Connection conn = DriverManager.getConnection("jdbc:belretix:" + db)) {
			conn.createStatement().executeUpdate("CREATE TABLE fruit (id INTEGER PRIMARY KEY, name TEXT, price REAL)");
			conn.createStatement().executeUpdate("INSERT INTO fruit VALUES (1, 'apple', 2.5), (2, 'pear', NULL)");
		}
	}

	/**
	 * Runs call, requires an SQLException and compares its vendor error code with the expected
	 * driver number.
	 */
	static void assertCode(int code, Executable call)
	{
		assertEquals(code, assertThrows(SQLException.class, call).getErrorCode());
	}

	/**
	 * Returns column 1 of the first row as a string and fails the test if there is no row; the
	 * statement and result set are left open.
	 */
	static String first(Connection conn, String sql) throws SQLException
	{
		ResultSet rs = conn.createStatement().executeQuery(sql);
		assertTrue(rs.next());
		return rs.getString(1);
	}

	@Test
	void urlsConnectWithOptions() throws Exception
	{
		Path trace = dir.resolve("client.log");
		// The prefix match ignores case, an optional driver: segment may follow, options come
		// after semicolons, and ${NAME} in the path is filled from the environment, so the last
		// URL needs BELRETIX_TEST_DIR set.
		String[] urls = { "jdbc:belretix:" + db, "JDBC:Belretix:Driver:" + db + ";strict",
			"jdbc:belretix:driver:" + db + ";relaxed;clienttracefile=" + trace,
			"jdbc:belretix:${BELRETIX_TEST_DIR}/vars.db" };
		for (String url : urls) {
			try (Connection conn = DriverManager.getConnection(url)) {
				assertEquals("1", first(conn, "SELECT 1"));
			}
		}
		// Detaches the client trace writer set by clienttracefile before the file is read.
		OdxCLJTrace.setLogWriter((PrintWriter) null);
		assertTrue(Files.readString(trace).contains("SQL: SELECT 1"));
		assertTrue(Files.exists(Path.of(System.getenv("BELRETIX_TEST_DIR"), "vars.db")));
		// getDriver only asks acceptsURL, so the path x is never opened.
		OdxJDBCDriver driver = (OdxJDBCDriver) DriverManager.getDriver("jdbc:belretix:x");
		assertTrue(driver.acceptsURL("jdbc:belretix:router:r.xml") && driver.acceptsURL("jdbc:belretix:driver:x"));
		// acceptsURL answers false for null rather than throwing, and connect returns null for a
		// foreign URL, as JDBC requires so DriverManager can try other drivers.
		assertFalse(driver.acceptsURL("jdbc:other:x") || driver.acceptsURL(null));
		assertNull(driver.connect("jdbc:other:x", null));
		// Major 1 and minor 4 agree with the 1.4.0 product version checked in plainJdbcUse.
		assertEquals(1, driver.getMajorVersion());
		assertEquals(4, driver.getMinorVersion());
	}

	@Test
	void strictOrRelaxedMayBeGivenOnce()
	{
		// Giving strict twice fails with 11104; mixing strict and relaxed fails with a message
		// naming the rule.
		assertCode(11104, () -> DriverManager.getConnection("jdbc:belretix:" + db + ";strict;strict"));
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:belretix:" + db + ";strict;relaxed"));
		assertEquals("Only one of the connect options strict and relaxed may be given", e.getMessage());
	}

	@Test
	void translatePathReplacesSetVariablesOnly()
	{
		String value = System.getenv("BELRETIX_TEST_DIR");
		// Each set variable is replaced wherever it occurs, an unset one stays as written, and ${
		// with no closing brace is kept literally.
		assertEquals(value + "/a/${NO_SUCH_VARIABLE_X}/" + value,
			OdxJDBCDriver.translatePath("${BELRETIX_TEST_DIR}/a/${NO_SUCH_VARIABLE_X}/${BELRETIX_TEST_DIR}"));
		assertEquals("a${open", OdxJDBCDriver.translatePath("a${open"));
	}

	@Test
	void strictRefusesOptionsThatRelaxedIgnores() throws Exception
	{
		// Relaxed is the default: turning auto-commit off, isolation, a scrollable statement type
		// and a fetch size are all accepted and ignored, so auto-commit still reads true;
		// prepareStatement fails even here.
		Connection relaxed = DriverManager.getConnection("jdbc:belretix:" + db);
		relaxed.setAutoCommit(false);
		relaxed.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
		Statement stmt = relaxed.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		stmt.setFetchSize(10);
		assertTrue(relaxed.getAutoCommit());
		assertThrows(SQLFeatureNotSupportedException.class, () -> relaxed.prepareStatement("SELECT 1"));

		Connection strict = DriverManager.getConnection("jdbc:belretix:" + db + ";strict");
		// Under strict the same calls throw SQLFeatureNotSupportedException with code 11106, while
		// plain queries still work.
		SQLException e = assertThrows(SQLFeatureNotSupportedException.class, () -> strict.setAutoCommit(false));
		assertEquals("Not supported by the Belretix JDBC driver", e.getMessage());
		assertEquals(11106, e.getErrorCode());
		assertThrows(SQLFeatureNotSupportedException.class, () -> strict.createStatement().setFetchSize(10));
		assertThrows(SQLFeatureNotSupportedException.class,
			() -> strict.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY));
		assertEquals("1", first(strict, "SELECT 1"));

		// threads that connect at once each keep their own URL's option
		AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// Even-numbered threads use strict URLs and odd ones relaxed, so two of each make 200
			// connects apiece.
			boolean strictUrl = t % 2 == 0;
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 200; i++) {
					try (Connection conn = DriverManager.getConnection("jdbc:belretix:" + db + (strictUrl ? ";strict" : ";relaxed"))) {
						// setReadOnly(false) must fail under strict and succeed under relaxed;
						// either other outcome is counted as wrong, which would mean a connection
						// got another thread's option.
						conn.setReadOnly(false);
						if (strictUrl)
							wrong.incrementAndGet();
					}
					catch (SQLException refused) {
						if (!strictUrl)
							wrong.incrementAndGet();
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads)
			thread.join();
		assertEquals(0, wrong.get());
	}

	@Test
	void plainJdbcUse() throws Exception
	{
		Connection conn = DriverManager.getConnection("jdbc:belretix:driver:" + db);
		// The catalog is the database path given after driver:.
		assertEquals(db, conn.getCatalog());
		Statement stmt = conn.createStatement();
		assertEquals(1, stmt.executeUpdate("UPDATE fruit SET price = 3 WHERE id = 2"));
		// executeUpdate returns 0 for CREATE; after execute, a DELETE matching nothing gives count
		// 0 while DROP TABLE gives -1, the JDBC value for no count.
		assertEquals(0, stmt.executeUpdate("CREATE TABLE other (x)"));
		assertFalse(stmt.execute("DELETE FROM fruit WHERE id = 9"));
		assertEquals(0, stmt.getUpdateCount());
		assertFalse(stmt.execute("DROP TABLE other"));
		assertEquals(-1, stmt.getUpdateCount());
		assertNull(stmt.getResultSet());
		assertTrue(stmt.execute("SELECT id, name AS fruit, price / 2 FROM fruit ORDER BY id"));
		// A query also leaves the update count at -1.
		assertEquals(-1, stmt.getUpdateCount());
		ResultSet rs = stmt.getResultSet();
		ResultSetMetaData md = rs.getMetaData();
		assertEquals(3, md.getColumnCount());
		assertEquals("fruit", md.getColumnLabel(2));
		assertEquals("name", md.getColumnName(2));
		// id reports INTEGER and the division of the REAL price reports DOUBLE.
		assertEquals("INTEGER", md.getColumnTypeName(1));
		assertEquals("DOUBLE", md.getColumnTypeName(3));
		// An unlabeled expression's display size is the length of its text, 9 for price / 2.
		assertEquals("price / 2".length(), md.getColumnDisplaySize(3));
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertEquals("apple", rs.getString(2));
		// apple gives 2.5 / 2 = 1.25; pear's price was set to 3 above, giving 1.5.
		assertEquals(1.25, rs.getDouble(3));
		assertFalse(rs.wasNull());
		assertTrue(rs.next());
		assertEquals(1.5, rs.getDouble(3));
		assertFalse(rs.next());
		// Dollar signs in a literal, a quoted label and a bare identifier must come back
		// unchanged.
		rs = stmt.executeQuery("SELECT '$x' AS \"$y\", $TAG FROM (SELECT 1 AS $TAG)");
		assertTrue(rs.next());
		assertEquals("$x", rs.getString(1));
		assertEquals("$y", rs.getMetaData().getColumnLabel(1));
		assertEquals("1", rs.getString(2));
		DatabaseMetaData dbmd = conn.getMetaData();
		assertEquals("1.4.0", dbmd.getDatabaseProductVersion());
		assertEquals("1.4.0", dbmd.getDriverVersion());
		conn.close();
		// Once the connection is closed, creating a statement fails with 11101.
		assertCode(11101, conn::createStatement);
	}

	@Test
	void statementAndResultSetErrors() throws Exception
	{
		Statement stmt = DriverManager.getConnection("jdbc:belretix:" + db).createStatement();
		// executeQuery refuses a statement that yields no rows (11108), and executeUpdate one that
		// does (11109).
		assertCode(11108, () -> stmt.executeQuery("DELETE FROM fruit WHERE id = 9"));
		assertCode(11109, () -> stmt.executeUpdate("SELECT * FROM fruit"));
		ResultSet rs = stmt.executeQuery("SELECT name, price FROM fruit ORDER BY id");
		// Reading before next fails with 11113; indexes are 1-based and bounded by the two
		// columns, so 0 and 3 give 11103.
		assertCode(11113, () -> rs.getString(1));
		assertTrue(rs.next());
		assertCode(11103, () -> rs.getString(0));
		assertCode(11103, () -> rs.getString(3));
		// The text apple cannot convert to int, giving 11107.
		assertCode(11107, () -> rs.getInt(1));
		assertTrue(rs.next());
		// pear's NULL price reads as 0.0 and sets wasNull.
		assertEquals(0.0, rs.getDouble(2));
		assertTrue(rs.wasNull());
		stmt.execute("SELECT 1");
		// Running another execute on the statement makes the earlier result set unusable, so next
		// fails with 11102, the same code as any execute after close.
		assertCode(11102, rs::next);
		stmt.close();
		assertCode(11102, () -> stmt.execute("SELECT 1"));
	}

	@Test
	void rowsComeInBlocksAndEachResultSetKeepsItsCursor() throws Exception
	{
		Connection conn = DriverManager.getConnection("jdbc:belretix:" + db);
		conn.createStatement().execute("CREATE TABLE n (v INTEGER)");
		// The recursive CTE inserts 1 through 150 into n.
		conn.createStatement().execute("WITH RECURSIVE s(v) AS (SELECT 1 UNION ALL SELECT v + 1 FROM s WHERE v < 150) "
			+ "INSERT INTO n SELECT v FROM s");
		ResultSet up = conn.createStatement().executeQuery("SELECT v FROM n ORDER BY v");
		ResultSet down = conn.createStatement().executeQuery("SELECT v FROM n ORDER BY v DESC");
		int rows = 0;
		// Two open result sets on one connection are advanced alternately; each keeps its own
		// position, up counting 1 to 150 while down gives 151 - rows, from 150 to 1.
		while (up.next()) {
			assertTrue(down.next());
			assertEquals(++rows, up.getInt(1));
			assertEquals(151 - rows, down.getInt(1));
		}
		assertEquals(150, rows);
		assertFalse(down.next());
		Statement capped = conn.createStatement();
		// setMaxRows caps the 150 rows at 70.
		capped.setMaxRows(70);
		ResultSet rs = capped.executeQuery("SELECT v FROM n");
		for (rows = 0; rs.next(); rows++)
			;
		assertEquals(70, rows);
	}
}
