/*
 * Static wrappers that turn each step of JDBC use into a plain static call on handles.
 * getConnection loads the belretix driver and opens a connection, createStatement and execute run
 * SQL, and getResultSet or getUpdateCount then reads the outcome. Rows are walked with nextRow and
 * the typed getters, and the close methods release the result set, statement and connection. The
 * helpers typed on OdxJDBCResultSetMetaData need metadata from that driver. The error helpers
 * reduce any Throwable to a code, a message and a location.
 */
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;

import belretix.jdbc.OdxJDBCResultSetMetaData;
import belretix.jdbc.OdxJDBCStatement;

public class Oa2JDBC {
	public static Connection getConnection(String url,String options) throws Exception {
		// Loading the driver class runs its static initializer, which is where JDBC drivers
		// register themselves with DriverManager; without it no driver may accept the URL.
		Class.forName("belretix.jdbc.OdxJDBCDriver");
		// A null options string connects with the URL alone; any other value, even an empty
		// string, is passed as the single property HOSTOACONNECTOPTIONS.
		if (options==null)
			return DriverManager.getConnection(url);
		Properties info=new Properties();
		info.setProperty("HOSTOACONNECTOPTIONS",options);
		return DriverManager.getConnection(url,info);
	}
	/**
	 * The connection catalog is what this wrapper reports as the environment file.
	 */
	public static String getEnvironmentFile(Connection conn) throws Exception {
		return conn.getCatalog();
	}
	public static Statement createStatement(Connection conn) throws Exception {
		return conn.createStatement();
	}
	public static boolean execute(Statement stmt,String sql) throws Exception {
		// True means the first result is a result set, read through getResultSet; false means an
		// update count or no result, read through getUpdateCount.
		return stmt.execute(sql);
	}
	/**
	 * The cast fails with ClassCastException unless the statement came from the belretix driver.
	 */
	public static int[] getBelretixStatus(Statement stmt) throws Exception {
		return ((OdxJDBCStatement)stmt).getBelretixStatus();
	}
	public static int getUpdateCount(Statement stmt) throws Exception {
		return stmt.getUpdateCount();
	}
	public static ResultSet getResultSet(Statement stmt) throws Exception {
		return stmt.getResultSet();
	}
	public static ResultSetMetaData getResultSetMetaData(ResultSet rs) throws Exception {
		return rs.getMetaData();
	}
	public static int getResultColumnCount(ResultSetMetaData md) throws Exception {
		return md.getColumnCount();
	}
	/**
	 * Column indexes are 1-based as in JDBC; only getResultColumnCount and getResultColumnScale
	 * accept any ResultSetMetaData, and the rest need the driver's own class.
	 */
	public static int getResultColumnType(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getType(col);
	}
	public static int getResultColumnSubtype(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getSubtype(col);
	}
	public static String getResultColumnEnvironment(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getCatalogName(col);
	}
	public static String getResultColumnDatabase(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getSchemaName(col);
	}
	public static String getResultColumnTable(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getTableName(col);
	}
	public static String getResultColumnName(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getColumnName(col);
	}
	public static String getResultColumnAlias(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getAlias(col);
	}
	public static int getResultColumnDatatype(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getOaDatatype(col);
	}
	public static int getResultColumnLength(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getOaLength(col);
	}
	public static int getResultColumnUsage(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getUsage(col);
	}
	public static int getResultColumnOccur(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getOccurrences(col);
	}
	public static String getResultColumnOptions(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getOptions(col);
	}
	public static int getResultColumnScale(ResultSetMetaData md,int col) throws Exception {
		return md.getScale(col);
	}
	public static int getResultColumnReqDatatype(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getRequiredDatatype(col);
	}
	public static int getResultColumnReqLength(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getRequiredLength(col);
	}
	public static int getResultColumnReqUsage(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getRequiredUsage(col);
	}
	public static String getResultColumnReqOptions(OdxJDBCResultSetMetaData md,int col) throws Exception {
		return md.getRequiredOptions(col);
	}
	public static boolean nextRow(ResultSet rs) throws Exception {
		// A JDBC cursor starts before the first row, so this must return true once before any
		// getter is called; false means no rows remain.
		return rs.next();
	}
	/**
	 * The numeric getters return 0 for SQL NULL, so call wasNull right after the getter to tell
	 * NULL from a real zero.
	 */
	public static String  getString (ResultSet rs,int inx) throws Exception { return rs.getString(inx); }
	public static long    getLong   (ResultSet rs,int inx) throws Exception { return rs.getLong  (inx); }
	public static int     getInt    (ResultSet rs,int inx) throws Exception { return rs.getInt   (inx); }
	public static short   getShort  (ResultSet rs,int inx) throws Exception { return rs.getShort (inx); }
	public static double  getDouble (ResultSet rs,int inx) throws Exception { return rs.getDouble(inx); }
	public static float   getFloat  (ResultSet rs,int inx) throws Exception { return rs.getFloat (inx); }
	public static boolean wasNull   (ResultSet rs        ) throws Exception { return rs.wasNull  (  ); }

	public static DatabaseMetaData getDatabaseMetaData(Connection conn) throws Exception {
		return conn.getMetaData();
	}
	public static String getDatabaseProductVersion(DatabaseMetaData md) throws Exception {
		return md.getDatabaseProductVersion();
	}
	public static void closeResultSet(ResultSet rs) throws Exception {
		rs.close();
	}
	public static void closeStatement(Statement stmt) throws Exception {
		stmt.close();
	}
	public static void disconnect(Connection conn) throws Exception {
		conn.close();
	}
	public static int getErrorCode(Throwable e) {
		// Anything other than an SQLException yields 0, and so does an SQLException carrying code
		// 0, so 0 alone cannot tell these cases apart.
		if (e instanceof java.sql.SQLException)
			return ((java.sql.SQLException)e).getErrorCode();
		return 0;
	}
	public static String getErrorMessage(Throwable e) {
		String answer=e.getMessage();
		// getMessage may be null; toString then gives at least the class name, so a non-null
		// Throwable never yields null here.
		if (answer==null)
			answer=e.toString();
		return answer;
	}
	public static String getErrorLocation(Throwable e) {
		StackTraceElement stack[]=e.getStackTrace();
		// The first frame is where the Throwable was created; a JVM may leave the trace empty, and
		// then null is returned.
		if (stack.length==0)
			return null;
		return stack[0].toString();
	}
	public static String getMemoryInfo() {
		// Byte counts from three separate Runtime reads, e.g. "Free: 1048576,Total: 4194304,Max:
		// 268435456".
		return "Free: "+Runtime.getRuntime().freeMemory()+",Total: "+Runtime.getRuntime().totalMemory()+",Max: "+Runtime.getRuntime().maxMemory();
	}
	public static void setTraceFile(String traceFile) throws Exception {
		// FileWriter opens in append mode and creates the file if it is absent, and the new
		// PrintWriter replaces DriverManager's current log writer.
		DriverManager.setLogWriter(new java.io.PrintWriter(new java.io.FileWriter(traceFile,true)));
	}
}
