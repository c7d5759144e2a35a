/*
 * Exercises Oa2JDBC, whose static functions take the driver's Connection, Statement, ResultSet and
 * metadata objects as arguments, against a database in the temp directory. The @BeforeEach method
 * creates fruit through the same functions: name is NOT NULL NOCASE text, qty the integer primary
 * key, price DECIMAL(8,2) and note TEXT, with rows apple (qty 3, note NULL) and pear (qty 40000,
 * note ripe). Tests cover reading rows, per-column metadata, the READONLY option, error details
 * and tracing.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belretix.jdbc.OdxJDBCResultSetMetaData;

/**
 * Oa2JDBC driving the driver through its functions, on a table of text, integer and real columns.
 */
class Oa2JDBCTest
{
	@TempDir
	Path dir;
	String url;

	@BeforeEach
	void fruit() throws Exception
	{
		url = "jdbc:belretix:" + dir.resolve("shop.db");
		// The second argument is the connect option string; null gives none.
		Connection conn = Oa2JDBC.getConnection(url, null);
		Statement stmt = Oa2JDBC.createStatement(conn);
		Oa2JDBC.execute(stmt, "CREATE TABLE fruit (name VARCHAR(20) NOT NULL COLLATE NOCASE, qty INTEGER PRIMARY KEY, "
			+ "price DECIMAL(8,2), note TEXT)");
		Oa2JDBC.execute(stmt, "INSERT INTO fruit VALUES ('apple', 3, 2.5, NULL), ('pear', 40000, 10.25, 'ripe')");
		// Disconnecting here makes each test open its own connection to the file.
		Oa2JDBC.disconnect(conn);
	}

	@Test
	void drivesTheDriverThroughItsFunctions() throws Exception
	{
		Connection conn = Oa2JDBC.getConnection(url, null);
		assertEquals(dir.resolve("shop.db").toString(), Oa2JDBC.getEnvironmentFile(conn));
		Statement stmt = Oa2JDBC.createStatement(conn);
		// An update returns false since it yields no result set; the count is 1 because only apple
		// matches.
		assertFalse(Oa2JDBC.execute(stmt, "UPDATE fruit SET qty = qty + 1 WHERE name = 'apple'"));
		assertEquals(1, Oa2JDBC.getUpdateCount(stmt));
		assertTrue(Oa2JDBC.execute(stmt, "SELECT name, qty AS amount, price, note FROM fruit ORDER BY qty"));
		// Slot 0 holds the error code, 0 after this select and 10001 after the failure in a later
		// test; slots 3 and 12 read 2 and 4 for this two-row, four-column result.
		int[] status = Oa2JDBC.getBelretixStatus(stmt);
		assertEquals(0, status[0]);
		assertEquals(2, status[3]);
		assertEquals(4, status[12]);
		ResultSet rs = Oa2JDBC.getResultSet(stmt);
		OdxJDBCResultSetMetaData md = (OdxJDBCResultSetMetaData) Oa2JDBC.getResultSetMetaData(rs);
		assertEquals(4, Oa2JDBC.getResultColumnCount(md));
		assertTrue(Oa2JDBC.nextRow(rs));
		assertEquals("apple", Oa2JDBC.getString(rs, 1));
		// apple's qty was 3 before the update added 1, and it reads back as long and int alike.
		assertEquals(4L, Oa2JDBC.getLong(rs, 2));
		assertEquals(4, Oa2JDBC.getInt(rs, 2));
		assertEquals(2.5, Oa2JDBC.getDouble(rs, 3));
		// apple's note is NULL, so getString gives null and wasNull turns true.
		assertNull(Oa2JDBC.getString(rs, 4));
		assertTrue(Oa2JDBC.wasNull(rs));
		assertTrue(Oa2JDBC.nextRow(rs));
		// 40000 does not fit a short, so the expected value is the same narrowing cast, which is
		// -25536.
		assertEquals((short) 40000, Oa2JDBC.getShort(rs, 2));
		// 10.25 is exact in binary, so comparing floats needs no tolerance.
		assertEquals(10.25f, Oa2JDBC.getFloat(rs, 3));
		assertEquals("ripe", Oa2JDBC.getString(rs, 4));
		assertFalse(Oa2JDBC.wasNull(rs));
		assertFalse(Oa2JDBC.nextRow(rs));
		assertEquals("1.4.0", Oa2JDBC.getDatabaseProductVersion(Oa2JDBC.getDatabaseMetaData(conn)));
		Oa2JDBC.closeResultSet(rs);
		Oa2JDBC.closeStatement(stmt);
		Oa2JDBC.disconnect(conn);
		assertTrue(conn.isClosed());
		// The memory summary ends with the JVM's maximum heap in bytes.
		assertTrue(Oa2JDBC.getMemoryInfo().endsWith(",Max: " + Runtime.getRuntime().maxMemory()));
	}

	@Test
	void columnInformationComesFromTheQuery() throws Exception
	{
		Statement stmt = Oa2JDBC.createStatement(Oa2JDBC.getConnection(url, null));
		// The fifth column, qty * 2, is an expression with no table behind it.
		Oa2JDBC.execute(stmt, "SELECT name, qty AS amount, price, note, qty * 2 FROM fruit");
		OdxJDBCResultSetMetaData md = (OdxJDBCResultSetMetaData) Oa2JDBC.getResultSetMetaData(Oa2JDBC.getResultSet(stmt));
		// Per-column source data: environment is the database file path, database is main, table
		// and name give the source column, and alias holds only what AS gave, empty otherwise.
		assertEquals(dir.resolve("shop.db").toString(), Oa2JDBC.getResultColumnEnvironment(md, 1));
		assertEquals("main", Oa2JDBC.getResultColumnDatabase(md, 1));
		assertEquals("fruit", Oa2JDBC.getResultColumnTable(md, 2));
		assertEquals("qty", Oa2JDBC.getResultColumnName(md, 2));
		assertEquals("amount", Oa2JDBC.getResultColumnAlias(md, 2));
		assertEquals("", Oa2JDBC.getResultColumnAlias(md, 1));
		int[] types = new int[5];
		int[] datatypes = new int[5];
		for (int col = 1; col <= 5; col++)
		{
			types[col - 1] = Oa2JDBC.getResultColumnType(md, col);
			datatypes[col - 1] = Oa2JDBC.getResultColumnDatatype(md, col);
		}
		// DECIMAL(8,2) maps to Types.DECIMAL, TEXT to VARCHAR like name, and the expression to
		// INTEGER.
		assertArrayEquals(new int[] { Types.VARCHAR, Types.INTEGER, Types.DECIMAL, Types.VARCHAR, Types.INTEGER }, types);
		// Datatype codes are the library's own: 1 for both text columns, 2 for both integer ones,
		// 4 for the decimal.
		assertArrayEquals(new int[] { 1, 2, 4, 1, 2 }, datatypes);
		assertEquals(3, Oa2JDBC.getResultColumnSubtype(md, 1));
		// name reports length 5 while its requested length is the declared 20.
		assertEquals(5, Oa2JDBC.getResultColumnLength(md, 1));
		assertEquals(8, Oa2JDBC.getResultColumnLength(md, 2));
		assertEquals(20, Oa2JDBC.getResultColumnReqLength(md, 1));
		assertEquals(4, Oa2JDBC.getResultColumnReqDatatype(md, 3));
		assertEquals(2, Oa2JDBC.getResultColumnScale(md, 3));
		assertEquals(1, Oa2JDBC.getResultColumnOccur(md, 1));
		// Usage reads 1 for the NOT NULL column, 2 for the primary key and 0 for the expression,
		// matching the options strings checked below.
		assertEquals(1, Oa2JDBC.getResultColumnUsage(md, 1));
		assertEquals(2, Oa2JDBC.getResultColumnUsage(md, 2));
		assertEquals(0, Oa2JDBC.getResultColumnUsage(md, 5));
		assertEquals("NOT NULL", Oa2JDBC.getResultColumnOptions(md, 1));
		assertEquals("PRIMARY KEY", Oa2JDBC.getResultColumnOptions(md, 2));
		assertEquals(1, Oa2JDBC.getResultColumnReqUsage(md, 1));
		assertEquals("NOCASE", Oa2JDBC.getResultColumnReqOptions(md, 1));
		assertEquals("", Oa2JDBC.getResultColumnTable(md, 5));
		// Only five columns were selected, so column 6 throws.
		assertThrows(SQLException.class, () -> Oa2JDBC.getResultColumnName(md, 6));
	}

	@Test
	void readOnlyOptionRefusesChanges() throws Exception
	{
		// READONLY alone turns the option on; READONLY='N', below, leaves it off.
		Connection conn = Oa2JDBC.getConnection(url, "READONLY");
		assertTrue(conn.isReadOnly());
		Statement stmt = Oa2JDBC.createStatement(conn);
		Exception e = assertThrows(SQLException.class, () -> Oa2JDBC.execute(stmt, "INSERT INTO fruit VALUES ('fig', 1, 1, NULL)"));
		assertEquals("attempt to write a readonly database", Oa2JDBC.getErrorMessage(e));
		assertFalse(Oa2JDBC.getConnection(url, "READONLY='N'").isReadOnly());
	}

	@Test
	void failedStatementGivesCodeMessageAndLocation() throws Exception
	{
		Statement stmt = Oa2JDBC.createStatement(Oa2JDBC.getConnection(url, null));
		Exception e = assertThrows(SQLException.class, () -> Oa2JDBC.execute(stmt, "SELECT * FROM nosuch"));
		// The failing execute also records its code in the statement's status, so both read 10001.
		assertEquals(10001, Oa2JDBC.getErrorCode(e));
		assertEquals(10001, Oa2JDBC.getBelretixStatus(stmt)[0]);
		assertEquals("no such table: nosuch", Oa2JDBC.getErrorMessage(e));
		// The location starts with the class name of the client exception that raised the error.
		assertTrue(Oa2JDBC.getErrorLocation(e).startsWith("belretix.client.OdxCLJException"), Oa2JDBC.getErrorLocation(e));
		// An exception with no SQL code and no message gives code 0 and its class name as message.
		assertEquals(0, Oa2JDBC.getErrorCode(new IllegalStateException()));
		assertEquals("java.lang.IllegalStateException", Oa2JDBC.getErrorMessage(new IllegalStateException()));
	}

	@Test
	void traceFileGetsTheDriverTrace() throws Exception
	{
		Path trace = dir.resolve("trace.log");
		// The finally clears DriverManager's log writer, so tracing set here stops before other
		// tests run.
		Oa2JDBC.setTraceFile(trace.toString());
		try
		{
			Oa2JDBC.execute(Oa2JDBC.createStatement(Oa2JDBC.getConnection(url, null)), "SELECT 42");
		}
		finally
		{
			DriverManager.setLogWriter(null);
		}
		assertTrue(Files.readString(trace).contains("SQL: SELECT 42"));
	}
}
