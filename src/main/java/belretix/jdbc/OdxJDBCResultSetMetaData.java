package belretix.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import belretix.client.OdxCLJResultSetInfo;

/**
 * The columns of a query: the JDBC getters, and the Belretix column information (getType,
 * getSubtype, getAlias, getOaDatatype, getOaLength, getUsage, getOccurrences, getOptions and the
 * required datatype, length, usage and options).
 */
public class OdxJDBCResultSetMetaData extends OdxCLJResultSetInfo implements ResultSetMetaData
{
	/**
	 * Built only by the result set, from its row information and column count, and parsed by the
	 * client class.
	 */
	OdxJDBCResultSetMetaData(byte[] info, int columnCount)
	{
		super(info,columnCount);
	}

	private static SQLFeatureNotSupportedException unsupported() { return OdxJDBCConnection.unsupported(); }

	/**
	 * These JDBC questions are refused. Column details come from the Belretix getters in the
	 * client class.
	 */
	public boolean isAutoIncrement(int column) throws SQLException { throw unsupported(); }
	public boolean isCaseSensitive(int column) throws SQLException { throw unsupported(); }
	public boolean isSearchable(int column) throws SQLException { throw unsupported(); }
	public boolean isCurrency(int column) throws SQLException { throw unsupported(); }
	public int isNullable(int column) throws SQLException { throw unsupported(); }
	public boolean isSigned(int column) throws SQLException { throw unsupported(); }
	public boolean isReadOnly(int column) throws SQLException { throw unsupported(); }
	public boolean isWritable(int column) throws SQLException { throw unsupported(); }
	public boolean isDefinitelyWritable(int column) throws SQLException { throw unsupported(); }
	public String getColumnClassName(int column) throws SQLException { throw unsupported(); }
	/**
	 * Both throw, so isWrapperFor cannot be used to probe this class.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw unsupported(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw unsupported(); }
}

// vim:set ts=4 sw=4 noet:
