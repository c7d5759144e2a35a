/*
 * Adapts the client result set in OdxCLJResultSet to java.sql.ResultSet, so JDBC callers reach its
 * rows through the standard interface. The numeric getters by index all go through getNumber,
 * which parses the text that the inherited getString(int) returns for the column. Metadata is
 * built anew from the inherited column info on each request. The statement that produced the set
 * is kept so getStatement can return it, and so setFetchDirection and setFetchSize can pass to
 * that statement's connection. Cursor type and concurrency are fixed constants, and the remaining
 * methods declared here throw the feature-not-supported exception, including every getter by
 * column label.
 */
package belretix.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import belretix.client.OdxCLJException;
import belretix.client.OdxCLJResultSet;
import belretix.client.OdxCLJStatus;

/**
 * The rows of a query, read forward. Numbers are read from the column's text; SQL NULL reads as
 * null or zero.
 */
public class OdxJDBCResultSet extends OdxCLJResultSet implements ResultSet
{
	/**
	 * The statement that created this result set, set once by the constructor and never reassigned
	 * here; getStatement returns it and ignored() reaches the connection through it.
	 */
	private OdxJDBCStatement m_statement;

	/**
	 * Package-private, so only code in belretix.jdbc builds result sets; the session and info
	 * bytes are handed to the superclass as they are.
	 */
	OdxJDBCResultSet(OdxJDBCStatement statement, OdxCLJStatus session, byte[] info)
	{
		// The superclass is built before m_statement is stored, as Java requires of a super call.
		super(session,info);
		m_statement = statement;
	}

	/**
	 * Each unsupported method takes its exception from OdxJDBCConnection.unsupported(), so this
	 * class and OdxJDBCResultSetMetaData report missing features through the same factory.
	 */
	private static SQLFeatureNotSupportedException unsupported() { return OdxJDBCConnection.unsupported(); }

	/**
	 * Used for hints that can be dropped rather than refused: setFetchDirection and setFetchSize
	 * route here, and whether anything is thrown is left to the connection's ignored().
	 */
	private void ignored() throws SQLException { m_statement.getConnection().ignored(); }

	/**
	 * Parses a column's text into a BigDecimal for the primitive getters. A null string, taken
	 * here as SQL NULL, gives BigDecimal.ZERO, so getInt and the rest return 0 and a caller cannot
	 * tell NULL from a stored zero by the value alone.
	 */
	private BigDecimal getNumber(int columnIndex)
	throws SQLException
	{
		// Reads by index through the inherited getString(int); any SQLException it throws passes
		// up unchanged.
		String value = getString(columnIndex);
		if ( value == null )
			return BigDecimal.ZERO;
		try {
			// Surrounding whitespace is trimmed first, so " 42 " parses as 42; BigDecimal also
			// accepts signs and exponents, so "-1.5E2" gives -150.
			return new BigDecimal(value.trim());
		}
		catch ( NumberFormatException e ) {
			// Any text BigDecimal rejects, including an empty or all-blank string after trim,
			// becomes the client's NOT_NUMERIC error; the NumberFormatException is not passed on.
			throw OdxCLJException.error(OdxCLJException.NOT_NUMERIC);
		}
	}

	/**
	 * longValue drops any fraction toward zero, so "12.9" reads as 12 and "-12.9" as -12; a value
	 * beyond the long range keeps only its low-order 64 bits instead of raising an error.
	 */
	public long getLong(int columnIndex) throws SQLException { return getNumber(columnIndex).longValue(); }

	/**
	 * Same narrowing as getLong at 32 bits, so "2147483648" wraps to -2147483648.
	 */
	public int getInt(int columnIndex) throws SQLException { return getNumber(columnIndex).intValue(); }

	/**
	 * Narrows to 16 bits the same way, so "40000" reads as -25536.
	 */
	public short getShort(int columnIndex) throws SQLException { return getNumber(columnIndex).shortValue(); }

	/**
	 * doubleValue rounds to the nearest double, so long decimal strings can lose digits; a
	 * magnitude beyond the double range gives an infinity rather than an error.
	 */
	public double getDouble(int columnIndex) throws SQLException { return getNumber(columnIndex).doubleValue(); }

	/**
	 * Same conversion as getDouble at float precision, so "0.1" returns the float nearest 0.1.
	 */
	public float getFloat(int columnIndex) throws SQLException { return getNumber(columnIndex).floatValue(); }

	/**
	 * Builds a new OdxJDBCResultSetMetaData on each call from the inherited column info bytes and
	 * column count, so each call returns a distinct object.
	 */
	public ResultSetMetaData getMetaData()
	throws SQLException
	{
		// Runs the inherited open check before any column info is touched.
		checkOpen();
		return new OdxJDBCResultSetMetaData(getInfo(),getColumnCount());
	}

	/**
	 * Returns the statement given to the constructor, as the field holds it.
	 */
	public Statement getStatement() { return m_statement; }

	/**
	 * Fixed to forward-only, matching the navigation methods below: first, last, previous,
	 * absolute and relative all throw.
	 */
	public int getType() { return TYPE_FORWARD_ONLY; }

	/**
	 * Read-only, matching the update, insert and delete methods below, which all throw.
	 */
	public int getConcurrency() { return CONCUR_READ_ONLY; }

	/**
	 * No warnings are collected here, so this returns null and clearWarnings has nothing to clear.
	 */
	public SQLWarning getWarnings() { return null; }

	public void clearWarnings() { ; }

	/**
	 * Fetch hints go to ignored() rather than unsupported(), yet getFetchDirection and
	 * getFetchSize further down throw, so a value set here cannot be read back.
	 */
	public void setFetchDirection(int direction) throws SQLException { ignored(); }
	public void setFetchSize(int rows) throws SQLException { ignored(); }
	/**
	 * Boolean, byte, binary, date, time and stream reads by index throw; among the getters by
	 * index only getString and the numeric ones above read column data.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException { throw unsupported(); }
	public byte getByte(int columnIndex) throws SQLException { throw unsupported(); }
	/**
	 * The scale variant throws like the plain getBigDecimal further down, even though getNumber
	 * already builds a BigDecimal internally.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw unsupported(); }
	public byte[] getBytes(int columnIndex) throws SQLException { throw unsupported(); }
	public Date getDate(int columnIndex) throws SQLException { throw unsupported(); }
	public Time getTime(int columnIndex) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int columnIndex) throws SQLException { throw unsupported(); }
	public InputStream getAsciiStream(int columnIndex) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(int columnIndex) throws SQLException { throw unsupported(); }
	/**
	 * Every access by column label throws, findColumn included, so callers must address columns by
	 * index.
	 */
	public String getString(String columnLabel) throws SQLException { throw unsupported(); }
	public boolean getBoolean(String columnLabel) throws SQLException { throw unsupported(); }
	public byte getByte(String columnLabel) throws SQLException { throw unsupported(); }
	public short getShort(String columnLabel) throws SQLException { throw unsupported(); }
	public int getInt(String columnLabel) throws SQLException { throw unsupported(); }
	public long getLong(String columnLabel) throws SQLException { throw unsupported(); }
	public float getFloat(String columnLabel) throws SQLException { throw unsupported(); }
	public double getDouble(String columnLabel) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw unsupported(); }
	public byte[] getBytes(String columnLabel) throws SQLException { throw unsupported(); }
	public Date getDate(String columnLabel) throws SQLException { throw unsupported(); }
	public Time getTime(String columnLabel) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String columnLabel) throws SQLException { throw unsupported(); }
	public InputStream getAsciiStream(String columnLabel) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(String columnLabel) throws SQLException { throw unsupported(); }
	/**
	 * Named cursors are not offered, and getObject has no type mapping here, so it throws in all
	 * its forms.
	 */
	public String getCursorName() throws SQLException { throw unsupported(); }
	public Object getObject(int columnIndex) throws SQLException { throw unsupported(); }
	public Object getObject(String columnLabel) throws SQLException { throw unsupported(); }
	public int findColumn(String columnLabel) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(int columnIndex) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(String columnLabel) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { throw unsupported(); }
	/**
	 * Position queries and moves throw, consistent with the TYPE_FORWARD_ONLY that getType
	 * reports.
	 */
	public boolean isBeforeFirst() throws SQLException { throw unsupported(); }
	public boolean isAfterLast() throws SQLException { throw unsupported(); }
	public boolean isFirst() throws SQLException { throw unsupported(); }
	public boolean isLast() throws SQLException { throw unsupported(); }
	public void beforeFirst() throws SQLException { throw unsupported(); }
	public void afterLast() throws SQLException { throw unsupported(); }
	public boolean first() throws SQLException { throw unsupported(); }
	public boolean last() throws SQLException { throw unsupported(); }
	public int getRow() throws SQLException { throw unsupported(); }
	public boolean absolute(int row) throws SQLException { throw unsupported(); }
	public boolean relative(int rows) throws SQLException { throw unsupported(); }
	public boolean previous() throws SQLException { throw unsupported(); }
	public int getFetchDirection() throws SQLException { throw unsupported(); }
	public int getFetchSize() throws SQLException { throw unsupported(); }
	/**
	 * Row-change detection throws, since no row in this set can be changed.
	 */
	public boolean rowUpdated() throws SQLException { throw unsupported(); }
	public boolean rowInserted() throws SQLException { throw unsupported(); }
	public boolean rowDeleted() throws SQLException { throw unsupported(); }
	/**
	 * All column update methods throw, by index or label, with or without a length, matching
	 * CONCUR_READ_ONLY.
	 */
	public void updateNull(int columnIndex) throws SQLException { throw unsupported(); }
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw unsupported(); }
	public void updateByte(int columnIndex, byte x) throws SQLException { throw unsupported(); }
	public void updateShort(int columnIndex, short x) throws SQLException { throw unsupported(); }
	public void updateInt(int columnIndex, int x) throws SQLException { throw unsupported(); }
	public void updateLong(int columnIndex, long x) throws SQLException { throw unsupported(); }
	public void updateFloat(int columnIndex, float x) throws SQLException { throw unsupported(); }
	public void updateDouble(int columnIndex, double x) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw unsupported(); }
	public void updateString(int columnIndex, String x) throws SQLException { throw unsupported(); }
	public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw unsupported(); }
	public void updateDate(int columnIndex, Date x) throws SQLException { throw unsupported(); }
	public void updateTime(int columnIndex, Time x) throws SQLException { throw unsupported(); }
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw unsupported(); }
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
	public void updateObject(int columnIndex, Object x) throws SQLException { throw unsupported(); }
	public void updateNull(String columnLabel) throws SQLException { throw unsupported(); }
	public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw unsupported(); }
	public void updateByte(String columnLabel, byte x) throws SQLException { throw unsupported(); }
	public void updateShort(String columnLabel, short x) throws SQLException { throw unsupported(); }
	public void updateInt(String columnLabel, int x) throws SQLException { throw unsupported(); }
	public void updateLong(String columnLabel, long x) throws SQLException { throw unsupported(); }
	public void updateFloat(String columnLabel, float x) throws SQLException { throw unsupported(); }
	public void updateDouble(String columnLabel, double x) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw unsupported(); }
	public void updateString(String columnLabel, String x) throws SQLException { throw unsupported(); }
	public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw unsupported(); }
	public void updateDate(String columnLabel, Date x) throws SQLException { throw unsupported(); }
	public void updateTime(String columnLabel, Time x) throws SQLException { throw unsupported(); }
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw unsupported(); }
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
	public void updateObject(String columnLabel, Object x) throws SQLException { throw unsupported(); }
	/**
	 * Row-level edits and the insert row are refused along with the column updates.
	 */
	public void insertRow() throws SQLException { throw unsupported(); }
	public void updateRow() throws SQLException { throw unsupported(); }
	public void deleteRow() throws SQLException { throw unsupported(); }
	public void refreshRow() throws SQLException { throw unsupported(); }
	public void cancelRowUpdates() throws SQLException { throw unsupported(); }
	public void moveToInsertRow() throws SQLException { throw unsupported(); }
	public void moveToCurrentRow() throws SQLException { throw unsupported(); }
	/**
	 * Typed-map, Ref, Blob, Clob and Array reads throw, so large objects are not available through
	 * this class.
	 */
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
	public Ref getRef(int columnIndex) throws SQLException { throw unsupported(); }
	public Blob getBlob(int columnIndex) throws SQLException { throw unsupported(); }
	public Clob getClob(int columnIndex) throws SQLException { throw unsupported(); }
	public Array getArray(int columnIndex) throws SQLException { throw unsupported(); }
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
	public Ref getRef(String columnLabel) throws SQLException { throw unsupported(); }
	public Blob getBlob(String columnLabel) throws SQLException { throw unsupported(); }
	public Clob getClob(String columnLabel) throws SQLException { throw unsupported(); }
	public Array getArray(String columnLabel) throws SQLException { throw unsupported(); }
	/**
	 * The Calendar overloads throw like the plain date and time getters, so no time-zone
	 * conversion happens here.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException { throw unsupported(); }
	public Date getDate(String columnLabel, Calendar cal) throws SQLException { throw unsupported(); }
	public Time getTime(int columnIndex, Calendar cal) throws SQLException { throw unsupported(); }
	public Time getTime(String columnLabel, Calendar cal) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw unsupported(); }
	/**
	 * URL reads throw by index and by label.
	 */
	public URL getURL(int columnIndex) throws SQLException { throw unsupported(); }
	public URL getURL(String columnLabel) throws SQLException { throw unsupported(); }
	public void updateRef(int columnIndex, Ref x) throws SQLException { throw unsupported(); }
	public void updateRef(String columnLabel, Ref x) throws SQLException { throw unsupported(); }
	public void updateBlob(int columnIndex, Blob x) throws SQLException { throw unsupported(); }
	public void updateBlob(String columnLabel, Blob x) throws SQLException { throw unsupported(); }
	public void updateClob(int columnIndex, Clob x) throws SQLException { throw unsupported(); }
	public void updateClob(String columnLabel, Clob x) throws SQLException { throw unsupported(); }
	public void updateArray(int columnIndex, Array x) throws SQLException { throw unsupported(); }
	public void updateArray(String columnLabel, Array x) throws SQLException { throw unsupported(); }
	/**
	 * RowId and holdability are not reported; getHoldability throws instead of returning a
	 * constant as getType does.
	 */
	public RowId getRowId(int columnIndex) throws SQLException { throw unsupported(); }
	public RowId getRowId(String columnLabel) throws SQLException { throw unsupported(); }
	public void updateRowId(int columnIndex, RowId x) throws SQLException { throw unsupported(); }
	public void updateRowId(String columnLabel, RowId x) throws SQLException { throw unsupported(); }
	public int getHoldability() throws SQLException { throw unsupported(); }
	public void updateNString(int columnIndex, String nString) throws SQLException { throw unsupported(); }
	public void updateNString(String columnLabel, String nString) throws SQLException { throw unsupported(); }
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException { throw unsupported(); }
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw unsupported(); }
	/**
	 * National-character, NClob and SQLXML access throws, getNString included; text columns are
	 * read with getString(int).
	 */
	public NClob getNClob(int columnIndex) throws SQLException { throw unsupported(); }
	public NClob getNClob(String columnLabel) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(String columnLabel) throws SQLException { throw unsupported(); }
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { throw unsupported(); }
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw unsupported(); }
	public String getNString(int columnIndex) throws SQLException { throw unsupported(); }
	public String getNString(String columnLabel) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(int columnIndex) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(String columnLabel) throws SQLException { throw unsupported(); }
	/**
	 * The long-length and no-length stream and large-object update overloads throw like the
	 * int-length ones above.
	 */
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw unsupported(); }
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw unsupported(); }
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw unsupported(); }
	public void updateClob(int columnIndex, Reader reader) throws SQLException { throw unsupported(); }
	public void updateClob(String columnLabel, Reader reader) throws SQLException { throw unsupported(); }
	public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw unsupported(); }
	public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw unsupported(); }
	/**
	 * Typed getObject throws in both forms, so a caller cannot ask for a conversion by Class.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw unsupported(); }
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw unsupported(); }
	/**
	 * Wrapper methods throw instead of answering, so isWrapperFor never returns false for an
	 * unknown interface; callers probing for one must catch the exception.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw unsupported(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw unsupported(); }
}

// vim:set ts=4 sw=4 noet:
