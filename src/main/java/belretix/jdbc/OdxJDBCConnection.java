/*
 * Implements a JDBC connection on the native session class it extends. open connects and marks the
 * connection open. The package-level helpers execute, update, columnCount, updateCount, status and
 * cancelStatement let its statements run SQL and read results through m_session. The closed flag
 * starts true and is cleared only after connect succeeds. The calls that run or cancel SQL, create
 * statements or metadata, or read the catalog or the read-only flag check that flag first. JDBC
 * features beyond these either throw SQLFeatureNotSupportedException or, for option setters, are
 * ignored unless open asked for strict checking.
 */
package belretix.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import belretix.client.OdxCLJException;
import belretix.client.OdxCLJStatus;
import belretix.client.OdxCLJTrace;

/**
 * A connection to a Belretix environment through one native session; its statements reach the
 * session through it. With strict checking, a JDBC call that the driver does not support throws
 * SQLFeatureNotSupportedException; without, such a call that only sets an option is ignored.
 */
public class OdxJDBCConnection extends OdxCLJStatus implements Connection
{
	/**
	 * Every session call below goes through this field rather than through this. If the field
	 * points at another connection, that connection's native session does the work, while this
	 * object keeps its own closed and strict flags.
	 */
	protected OdxJDBCConnection	m_session = this;	// the connection whose native session serves this one
	protected boolean			m_strict;
	/**
	 * The flag stays true until open succeeds, so if connect throws, later checked calls fail with
	 * NOT_CONNECTED.
	 */
	protected boolean			m_closed = true;

	// Connects the native session to the logon
	void open(String logon, Properties info, boolean strict)
	throws SQLException
	{
		OdxCLJTrace.print(this,"open(" + logon + ")");
		// Strict is set before connecting, so it is already in place even when connect fails.
		m_strict = strict;
		connect(logon,info);
		m_closed = false;
	}

	// The exception for a JDBC call that the driver does not support
	static SQLFeatureNotSupportedException unsupported()
	{
		// The method is static so that the metadata object can build the same exception. The
		// message is the library's text for NOT_SUPPORTED, it is traced once here, and the SQL
		// state is null.
		String message = getErrorMessage(OdxCLJException.NOT_SUPPORTED);
		OdxCLJTrace.print(message);
		return new SQLFeatureNotSupportedException(message,null,OdxCLJException.NOT_SUPPORTED);
	}

	// A call that only sets an option: ignored unless checking is strict
	void ignored()
	throws SQLException
	{
		// Without strict checking, the call returns without changing anything.
		if ( m_strict )
			throw unsupported();
	}

	private void checkOpen()
	throws SQLException
	{
		if ( m_closed )
			throw OdxCLJException.error(OdxCLJException.NOT_CONNECTED);
	}

	// Runs sql on the session; returns the column info of a query
	byte[] execute(String sql, int maxRows)
	throws SQLException
	{
		checkOpen();
		// maxRows is passed to executeSQL unchanged, and the bytes that executeSQL returns go back
		// to the caller as they are.
		return m_session.executeSQL(sql,null,maxRows);
	}

	// Runs sql on the session's update cursor
	void update(String sql)
	throws SQLException
	{
		checkOpen();
		m_session.executeUpdate(sql);
	}

	// The column count of the last statement, 0 when it was no query
	int columnCount() { return m_session.getStatusColumnCount(); }

	// The row count of the last statement, or -1 when it left none
	int updateCount() { return m_session.getStatusUpdateFlag() == 0 ? -1 : m_session.getStatusCount(); }

	/**
	 * The array is returned as a copy, so a caller that keeps or edits it cannot change the live
	 * status array that result sets write their cursor into.
	 */
	int[] status() { return m_session.getStatus().clone(); }

	OdxCLJStatus session() { return m_session; }

	/**
	 * There is no open check here, so the version is read from the session even after close.
	 */
	String version() { return m_session.getVersion(); }

	void cancelStatement()
	throws SQLException
	{
		// The cancel goes to the serving session, not to any one statement object.
		checkOpen();
		m_session.cancel();
	}

	public Statement createStatement()
	throws SQLException
	{
		checkOpen();
		return new OdxJDBCStatement(this);
	}

	/**
	 * Results are read forward only; another type or concurrency is an option that is ignored.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
	throws SQLException
	{
		// A scrolling type or updatable concurrency goes to ignored: strict checking throws, and
		// otherwise the plain forward-only, read-only statement below is returned anyway. The
		// three-argument form with holdability is not handled this way and always throws.
		if ( resultSetType != ResultSet.TYPE_FORWARD_ONLY || resultSetConcurrency != ResultSet.CONCUR_READ_ONLY )
			ignored();
		return createStatement();
	}

	/**
	 * The catalog is the environment file.
	 */
	public String getCatalog()
	throws SQLException
	{
		checkOpen();
		// Reports the environment file as the JDBC catalog. setCatalog throws, so the catalog
		// cannot be changed through this connection.
		return m_session.getEnvironmentFile();
	}

	public DatabaseMetaData getMetaData()
	throws SQLException
	{
		checkOpen();
		// A new metadata object is made on each call, and it holds only this connection.
		return new OdxJDBCDatabaseMetaData(this);
	}

	public void close()
	throws SQLException
	{
		if ( m_closed )
			return;
		// The flag is set before disconnect, so a failing disconnect still leaves the connection
		// closed and a repeated close returns at once.
		m_closed = true;
		m_session.disconnect();
	}

	public boolean isClosed() { return m_closed; }

	/**
	 * The timeout is not used, and validity is the closed flag alone, with no call to the session.
	 */
	public boolean isValid(int timeout) { return !m_closed; }

	/**
	 * Always returns true, in step with setAutoCommit being an ignored option and with commit and
	 * rollback throwing.
	 */
	public boolean getAutoCommit() { return true; }

	public boolean isReadOnly()
	throws SQLException
	{
		checkOpen();
		// The value is read from the session on each call, and setReadOnly below does not change
		// it.
		return m_session.getReadOnly();
	}

	/**
	 * No warnings are ever kept, so this returns null and clearWarnings has nothing to clear.
	 */
	public SQLWarning getWarnings() { return null; }

	public void clearWarnings() { ; }

	/**
	 * These setters skip the open check, so without strict checking they return quietly even on a
	 * closed connection.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException { ignored(); }
	public void setReadOnly(boolean readOnly) throws SQLException { ignored(); }
	public void setTransactionIsolation(int level) throws SQLException { ignored(); }
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException { ignored(); }
	public void setHoldability(int holdability) throws SQLException { ignored(); }
	public void setSchema(String schema) throws SQLException { ignored(); }
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { ignored(); }
	/**
	 * The name and value are dropped. Both forms share the strict check of the Properties form,
	 * whose argument is not read either.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException { setClientInfo(null); }
	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		// This setter must throw SQLClientInfoException, so only the message of unsupported is
		// reused, after unsupported has traced it. The vendor code NOT_SUPPORTED is not carried
		// over.
		if ( m_strict )
			throw new SQLClientInfoException(unsupported().getMessage(),null);
	}
	/**
	 * From here on, every call throws whatever the strict setting, including getters whose setters
	 * above are merely ignored.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException { throw unsupported(); }
	public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported(); }
	public String nativeSQL(String sql) throws SQLException { throw unsupported(); }
	/**
	 * commit and rollback throw even though getAutoCommit reports true.
	 */
	public void commit() throws SQLException { throw unsupported(); }
	public void rollback() throws SQLException { throw unsupported(); }
	public void setCatalog(String catalog) throws SQLException { throw unsupported(); }
	public int getTransactionIsolation() throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported(); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported(); }
	public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
	public int getHoldability() throws SQLException { throw unsupported(); }
	public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
	public Savepoint setSavepoint(String name) throws SQLException { throw unsupported(); }
	public void rollback(Savepoint savepoint) throws SQLException { throw unsupported(); }
	public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported(); }
	/**
	 * Unlike the two-argument form, this form does not treat the result set options as ignorable.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported(); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
	public Clob createClob() throws SQLException { throw unsupported(); }
	public Blob createBlob() throws SQLException { throw unsupported(); }
	public NClob createNClob() throws SQLException { throw unsupported(); }
	public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
	public String getClientInfo(String name) throws SQLException { throw unsupported(); }
	public Properties getClientInfo() throws SQLException { throw unsupported(); }
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported(); }
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported(); }
	public String getSchema() throws SQLException { throw unsupported(); }
	public void abort(Executor executor) throws SQLException { throw unsupported(); }
	public int getNetworkTimeout() throws SQLException { throw unsupported(); }
	/**
	 * unwrap and isWrapperFor throw for every interface, Connection included.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw unsupported(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw unsupported(); }
}

// vim:set ts=4 sw=4 noet:
